/*
 * Drives the match screen under Robolectric against a freshly started stub server. It checks the
 * odds tables, live odds pushes, the odds-details screen and the e-sports battle analysis. Each
 * test opens MatchActivity through `open` with a sport type and a match id, reaches into its odds
 * views, and polls with waitUntil until network or socket answers reach the UI. `row` covers
 * RecyclerView's lazy layout by waiting for a view holder before returning its item view, and
 * `color` reads a cell's rendered colour so up/down highlighting can be checked. Live changes are
 * posted through the server's admin endpoints only after the match channel has one subscriber.
 */
package com.ixnelin.moment.module.match

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.battle.analyse.BattleAnalyseFragment
import com.ixnelin.moment.R
import com.ixnelin.moment.TestServer
import com.ixnelin.moment.module.live.OddDetailsActivity
import com.ixnelin.moment.visibleTexts
import com.ixnelin.moment.waitUntil
import com.ixnelin.moment.widget.ItemOddHeadView
import com.ixnelin.moment.widget.OddCompanyDetailsView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MatchActivityTest {
    /**
     * Replaced before every test by `start`, so each test begins from the stub's starting data.
     */
    private lateinit var server: com.ixnelin.moment.stub.StubServer

    @Before
    fun start() {
        server = TestServer.fresh()
    }

    /**
     * Builds the activity with the "type" and "id" extras and runs setup (create, start, resume),
     * so its views exist when this returns; the tests pass types "1", "2" and "8".
     */
    private fun open(type: String, id: String): MatchActivity = Robolectric.buildActivity(
        MatchActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), MatchActivity::class.java).putExtra("type", type).putExtra("id", id)
    ).setup().get()

    /**
     * The adapter can hold an item before layout has made its holder, so the wait comes first; the
     * non-null assertion after it relies on that wait.
     */
    private fun row(rv: RecyclerView, pos: Int): View {
        waitUntil { rv.findViewHolderForAdapterPosition(pos) != null }
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * Returns the colour int as rendered, which the tests compare with Color.parseColor values.
     */
    private fun color(v: View, id: Int) = v.findViewById<TextView>(id).currentTextColor

    @Test
    fun footballOddsShowCompaniesAndTheEuropeanExtremes() {
        val a = open("1", "3001")
        val odds = a.ballOddView!!
        val rv = odds.findViewById<RecyclerView>(R.id.recyclerView)
        // Position 0 is the header holding the max, min and average rows, and company rows start
        // at position 1, as the row(rv, 0) and row(rv, 1) reads below use them.
        waitUntil { rv.adapter!!.itemCount == 3 }
        assertTrue(visibleTexts(row(rv, 1)).containsAll(listOf("澳门", "0.90", "0.5", "0.88")))
        // Switches to the European kind; the header rows below are read only after this click.
        odds.findViewById<View>(R.id.tv_eu).performClick()
        val head = row(rv, 0)
        val max = head.findViewById<ItemOddHeadView>(R.id.item_max)
        assertTrue(max.isShown)
        // a: 1.90 / 2.10; d: 1.85 / 封 (counted as 0 in max and average, left out of min).
        assertEquals(listOf("最高", "2.10", "3.40", "4.10", "1.85", "3.50", "4.30"), visibleTexts(max))
        assertEquals(listOf("最低", "1.90", "3.30", "3.80", "1.85", "3.30", "3.70"), visibleTexts(head.findViewById(R.id.item_min)))
        // Worked numbers: a is (1.90 + 2.10) / 2 = 2.0; d is (1.85 + 0) / 2 = 0.925, shown as
        // 0.93, because the sealed value counts as 0.
        assertEquals(listOf("平均", "2.0", "3.35", "3.95", "0.93", "3.4", "4.0"), visibleTexts(head.findViewById(R.id.item_average)))
        // A live change pushed by the server: d up against a (red), e down against b (green); the average row follows.
        waitUntil { server.socket.subscribers("match:3001") == 1 }
        // Sets company 1's live European values d, e and f to 2.00, 3.20 and 4.10.
        com.ixnelin.moment.admin(server, "_admin/odds/3001", "kind" to "eu", "company_id" to "1", "d" to "2.00", "e" to "3.20", "f" to "4.10")
        waitUntil { color(row(rv, 1), R.id.tv_w2) == Color.parseColor("#E34D59") }
        assertEquals(Color.parseColor("#00A870"), color(row(rv, 1), R.id.tv_w4))
        assertEquals(Color.parseColor("#666666"), color(row(rv, 1), R.id.tv_w1))
        // Index 0 of the average row is the label and indices 1 to 3 are a to c, so index 4 is d:
        // (2.00 + 0) / 2 = 1.0, with the sealed value still counting as 0.
        assertEquals("1.0", visibleTexts(row(rv, 0).findViewById(R.id.item_average))[4])
        // The tap passes the company id and passes the match id as "tournamentId".
        row(rv, 1).performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(OddDetailsActivity::class.java.name, intent.component!!.className)
        assertEquals("1", intent.getStringExtra("companyId"))
        assertEquals("3001", intent.getStringExtra("tournamentId"))
    }

    @Test
    fun aCompanyRowShowsThatCompanysOdds() {
        val a = open("1", "3001")
        row(a.ballOddView!!.findViewById(R.id.recyclerView), 1).performClick()
        val intent = shadowOf(a).nextStartedActivity
        // Replays the captured intent into a new OddDetailsActivity, so the details screen is
        // built only from what the row passed.
        val d = Robolectric.buildActivity(OddDetailsActivity::class.java, intent).setup().get()
        val odds = d.findViewById<ItemOddHeadView>(R.id.odd_row)
        waitUntil { odds.isShown }
        assertEquals(listOf("澳门", "0.90", "0.5", "0.96", "0.88", "0.5", "1.00"), visibleTexts(d.findViewById(android.R.id.content)))
        // Live against initial: d down (green), e the same, f up (red).
        assertEquals(listOf("#00A870", "#666666", "#E34D59").map { Color.parseColor(it) }, (4..6).map { (odds.getChildAt(it) as TextView).currentTextColor })
        // 皇冠 gives no over/under odds.
        val none = Robolectric.buildActivity(OddDetailsActivity::class.java, intent.putExtra("companyId", "2").putExtra("oddsType", "3")).setup().get()
        // putExtra changes the same intent, so only the company ("2") and the odds type ("3")
        // differ from the first details screen.
        waitUntil { none.findViewById<View>(R.id.emptyOddData).isShown }
    }

    @Test
    fun basketballOddsRelabelTheKinds() {
        val a = open("2", "3004")
        assertEquals(listOf("文字直播", "指数"), visibleTexts(a.findViewById(R.id.match_tabs)))
        // Index 1 is the odds tab, per the labels asserted just above.
        a.findViewById<LinearLayout>(R.id.match_tabs).getChildAt(1).performClick()
        val odds = a.ballOddView!!
        assertEquals("让球", odds.findViewById<TextView>(R.id.tv_asia).text.toString())
        assertEquals("大小", odds.findViewById<TextView>(R.id.tv_bs).text.toString())
        odds.findViewById<View>(R.id.tv_bs).performClick()
        // This is clicked before the odds have loaded, so the empty view already shows; the wait
        // below then lets the loaded data arrive.
        assertTrue(odds.findViewById<View>(R.id.emptyOddData).isShown)
        // The odds arrive with no over/under odds: the selected tab stays empty.
        val rv = odds.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { odds.findViewById<View>(R.id.mainContainer).isShown }
        assertEquals(1, rv.adapter!!.itemCount)
        assertTrue(odds.findViewById<View>(R.id.emptyOddData).isShown)
        // The eu header leaves a and d blank, as the rows do.
        odds.findViewById<View>(R.id.tv_eu).performClick()
        val max = row(rv, 0).findViewById<ItemOddHeadView>(R.id.item_max)
        // Index 0 of the max row is the label, so children 1, 3, 4 and 6 are a, c, d and f; a and
        // d stay blank while c and f show values.
        assertEquals(listOf("", "2.20", "", "2.10"), listOf(1, 3, 4, 6).map { (max.getChildAt(it) as TextView).text.toString() })
    }

    @Test
    fun esportsShowTheBattleAnalysis() {
        val a = open("8", "3010")
        // Type "8" opens the e-sports page, whose first fragment is registered under the "page0"
        // tag.
        val f = a.supportFragmentManager.findFragmentByTag("page0") as BattleAnalyseFragment
        waitUntil { f.requireView().findViewById<View>(R.id.nested_scroll_view).isShown }
        val texts = visibleTexts(f.requireView())
        // texts.toString() is the failure message, so a missing item shows everything that was
        // read.
        assertTrue(texts.toString(), texts.containsAll(listOf("JDG", "BLG", "4.8", "18/9/25", "14胜4负", "战绩", "78%", "一血率")))
        // BLG's ten-kill ratio "x" reads as 0.
        val team = f.requireView().findViewById<RecyclerView>(R.id.rv_battle_team)
        // Finds the row by its label in the second text slot and reads its value from the third.
        val tenKills = (0 until team.adapter!!.itemCount).map { visibleTexts(row(team, it)) }.first { it[1] == "十杀率" }
        assertEquals("0%", tenKills[2])
        // Switched to a CS game and back to LOL: the KDA and the header cells are LOL's again.
        f.setTournament("3010", "11")
        waitUntil { !f.requireView().findViewById<View>(R.id.tv_kda_title).isShown }
        f.setTournament("3010", "8")
        waitUntil { visibleTexts(f.requireView()).containsAll(listOf("KDA", "4.8", "一血/一塔", "首小龙/大龙", "时长")) }
    }

    @Test
    fun esportsOddsIndexTabsColoursAndCompanyDetails() {
        val a = open("8", "3010")
        a.findViewById<LinearLayout>(R.id.match_tabs).getChildAt(1).performClick()
        val odds = a.gameOddView!!
        // The e-sports odds view uses its own list, oddsRecyclerView, not the ball odds view's
        // recyclerView.
        val rv = odds.findViewById<RecyclerView>(R.id.oddsRecyclerView)
        waitUntil { rv.adapter!!.itemCount == 2 }
        assertEquals(listOf("全局胜负", "全局让分", "第一局", "第二局"), visibleTexts(odds.findViewById(R.id.oddsTitleView)))
        assertEquals(Color.parseColor("#31A741"), color(row(rv, 0), R.id.tvNowScore))
        assertEquals(Color.parseColor("#E84D5B"), color(row(rv, 0), R.id.tvNowSmallScore))
        row(rv, 0).performClick()
        val details = odds.findViewById<OddCompanyDetailsView>(R.id.oddCompanyDetailsView)
        waitUntil { details.isShown }
        // Three texts, the first joining company and kind with two spaces.
        assertEquals(3, visibleTexts(details).size)
        assertEquals("雷竞技  全局胜负", visibleTexts(details)[0])
        (odds.findViewById<LinearLayout>(R.id.oddsTitleView).getChildAt(1)).performClick()
        // Waits for both the single row and its -1.5 handicap, so the check cannot pass on the
        // earlier kind's list.
        waitUntil { rv.adapter!!.itemCount == 1 && visibleTexts(row(rv, 0)).contains("-1.5") }
        // A live change pushed by the server.
        waitUntil { server.socket.subscribers("match:3010") == 1 }
        // Targets company 1 and type "102", the kind now shown, so the selected row's handicap
        // changes from -1.5 to -2.5.
        com.ixnelin.moment.admin(server, "_admin/game_odds/3010", "company_id" to "1", "type" to "102", "now_score" to "1.95", "now_handicap" to "-2.5")
        waitUntil { visibleTexts(row(rv, 0)).contains("-2.5") }
    }
}
