/*
 * Exercises the score tab of the main screen under Robolectric against a fresh stub server. It
 * covers the football and basketball lists, following matches, live score patches, the schedule
 * page and the followed list. `start` resets the server, the app's socket and the global filter,
 * stores a login token, then opens MainActivity on tab 1 and keeps its ScoreFrag, whose `pages`
 * and `schedules` the tests reach into. `rows` reads an adapter's backing data directly to check
 * ids and fields, while `row` waits for a bound view holder when on-screen text or clicks are
 * needed. Most steps poll with waitUntil until a network or socket answer lands.
 */
package com.ixnelin.moment.module.match

import android.view.View
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.android.api.JPushInterface
import com.ixnelin.moment.R
import com.ixnelin.moment.TestServer
import com.ixnelin.moment.core.adapter.BaseQuickAdapter
import com.ixnelin.moment.entity.score.BallEntity
import com.ixnelin.moment.entity.socket.SocketScoreBean
import com.ixnelin.moment.module.MainActivity
import com.ixnelin.moment.stub.StubServer
import com.ixnelin.moment.utils.Prefs
import com.ixnelin.moment.visibleTexts
import com.ixnelin.moment.waitUntil
import com.ixnelin.moment.widget.MultipleLayout
import com.ixnelin.moment.widget.match.MatchBasketView
import com.ixnelin.moment.widget.match.MatchCollectionView
import com.ixnelin.moment.widget.match.MatchFootView
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScoreTabTest {
    private lateinit var server: StubServer
    private lateinit var activity: MainActivity
    /**
     * Taken from the fragment manager by its "tab1" tag after selectTab(1).
     */
    private lateinit var score: ScoreFrag

    @Before
    fun start() {
        server = TestServer.fresh()
        // The server was restarted: the app's socket of an earlier test is gone with it.
        com.ixnelin.moment.server.SocketClient.close()
        // currentFilter is a top-level value that outlives a single test, and the basketball test
        // leaves it at NBA, so it is reset to Hot here.
        currentFilter = FilterType.Hot
        // Follow actions need this token; a later test clears it to reach the login screen.
        Prefs.putString(RuntimeEnvironment.getApplication(), "token", "t-demo")
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.selectTab(1)
        score = activity.supportFragmentManager.findFragmentByTag("tab1") as ScoreFrag
    }

    @Suppress("UNCHECKED_CAST")
    private fun rows(page: View, list: Int) = (page.findViewById<RecyclerView>(list).adapter as BaseQuickAdapter<BallEntity>).data

    /**
     * Page 0 is the football view; the cast fails if the page order changes.
     */
    private fun foot() = score.pages[0] as MatchFootView

    /**
     * tournament_id comes back as a Long, hence the 3001L literals in the asserts.
     */
    private fun ids(page: View, list: Int) = rows(page, list).map { it.tournament_id }

    /**
     * Same wait-then-read as in the match screen tests, with the list found by id inside the given
     * page.
     */
    private fun row(page: View, list: Int, pos: Int): View {
        val rv = page.findViewById<RecyclerView>(list)
        waitUntil { rv.findViewHolderForAdapterPosition(pos) != null }
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    @Test
    fun footballShowsTodaysHotMatchesLiveFirstAndAllOnToggle() {
        waitUntil { rows(foot(), R.id.listView).isNotEmpty() }
        // Three hot matches: the live ones first (3001 at 67', 3003 at 46'), then 3007.
        assertEquals(listOf(3001L, 3003L, 3007L), ids(foot(), R.id.listView))
        val texts = visibleTexts(row(foot(), R.id.listView, 0))
        assertTrue(texts.toString(), texts.containsAll(listOf("曼城", "阿森纳", "1:1", "67'", "英超")))
        assertEquals("46'", visibleTexts(row(foot(), R.id.listView, 1)).first { it.endsWith("'") })
        // The toggle shows every match, five here with 3008 and 3005 added, while the button label
        // stays 热门.
        foot().findViewById<ImageView>(R.id.filter).performClick()
        assertEquals(listOf(3001L, 3003L, 3008L, 3007L, 3005L), ids(foot(), R.id.listView))
        assertEquals("热门", foot().findViewById<TextView>(R.id.chooseButton).text.toString())
        // Tomorrow: the filter is back to hot.
        foot().findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayout).getTabAt(4)!!.select()
        waitUntil { ids(foot(), R.id.listView) == listOf(3009L) }
        // Changing the day resets the shared currentFilter, not only this view.
        assertEquals(FilterType.Hot, currentFilter)
    }

    @Test
    fun basketballFiltersNbaAndSortsByStartTime() {
        score.select(1)
        val basket = score.pages[1] as MatchBasketView
        waitUntil { rows(basket, R.id.recyclerView).size == 2 }
        // 3004 comes before 3002, by start time.
        assertEquals(listOf(3004L, 3002L), ids(basket, R.id.recyclerView))
        val texts = visibleTexts(row(basket, R.id.recyclerView, 1))
        // Worked numbers: a difference of 4 and a total of 108 fit the shown 56 against 52.
        assertTrue(texts.toString(), texts.containsAll(listOf("广东", "[2]", "56", "分差:4  总分:108", "第二节05:20'")))
        basket.findViewById<ImageView>(R.id.ivFilter).performClick()
        // Two taps take the filter from Hot to NBA, which leaves only 3004.
        basket.findViewById<ImageView>(R.id.ivFilter).performClick()
        assertEquals(FilterType.NBA, currentFilter)
        assertEquals(listOf(3004L), ids(basket, R.id.recyclerView))
    }

    @Test
    fun followingAMatchPutsItInTheFollowedListWithItsCount() {
        waitUntil { rows(foot(), R.id.listView).isNotEmpty() }
        row(foot(), R.id.listView, 0).findViewById<View>(R.id.followButton).performClick()
        // Waits on the model's is_follow flag, which changes once the server answers.
        waitUntil { rows(foot(), R.id.listView)[0].is_follow == 1 }
        assertTrue(row(foot(), R.id.listView, 0).findViewById<View>(R.id.followButton).isSelected)
        // Following also adds a push tag for the match, and unfollowing removes it below.
        assertTrue("p_1_3001" in JPushInterface.tags)
        score.select(3)
        val followed = score.pages[3] as MatchCollectionView
        waitUntil { rows(followed, R.id.message_collection_list).size == 2 }
        // 3001 was just followed and 3005 was already followed on the server.
        assertEquals(listOf(3001L, 3005L), ids(followed, R.id.message_collection_list))
        assertEquals("2", followed.findViewById<TextView>(R.id.weixin_icon_unread).text.toString())
        waitUntil { (activity.findViewById<android.widget.LinearLayout>(R.id.score_tabs).getChildAt(3) as TextView).text == "关注(2)" }
        // Unfollow from the list: the row goes, the football row follows.
        row(followed, R.id.message_collection_list, 0).findViewById<View>(R.id.item_concern_cancel).performClick()
        waitUntil { rows(followed, R.id.message_collection_list).size == 1 }
        assertEquals(0, rows(foot(), R.id.listView)[0].is_follow)
        // The server's follows table keeps only 3005 after the cancel.
        assertEquals(listOf("3005"), server.db.where("follows") { true }.map { it.getString("tournament_id") })
        assertTrue("p_1_3001" !in JPushInterface.tags)
    }

    @Test
    fun followIsThrottledWhileARequestIsPendingAndNeedsLogin() {
        score.select(1)
        val basket = score.pages[1] as MatchBasketView
        waitUntil { rows(basket, R.id.recyclerView).size == 2 }
        basket.followTournament(3004, 0)
        // The second call comes before the first is answered, so it is refused with the toast
        // while the first still goes through.
        basket.followTournament(3004, 0)
        assertEquals("操作太频繁,请稍后重试", ShadowToast.getTextOfLatestToast())
        waitUntil { rows(basket, R.id.recyclerView)[0].is_follow == 1 }
        // The answer released the tag: the next toggle goes through.
        basket.followTournament(3004, 1)
        waitUntil { rows(basket, R.id.recyclerView)[0].is_follow == 0 }
        Prefs.putString(activity, "token", null)
        // With the token cleared, the follow button opens LoginActivity instead of sending a
        // request.
        row(basket, R.id.recyclerView, 0).findViewById<View>(R.id.ivFollow).performClick()
        assertEquals(com.ixnelin.moment.module.user.login.LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun liveScoresPatchTheRowsAndAFinishedMatchMovesDown() {
        waitUntil { rows(foot(), R.id.listView).isNotEmpty() }
        // 3003 gets home score 3 and one red card, and 3001 gets state -1, which moves it to the
        // end: 3003, 3007, 3001.
        foot().onScoreChanged(JSONArray("""[{"tournament_id":3003,"home_score":3,"home_red":1},{"tournament_id":3001,"state":-1}]"""))
        waitUntil { ids(foot(), R.id.listView) == listOf(3003L, 3007L, 3001L) }
        assertEquals(3, rows(foot(), R.id.listView)[0].home_score)
        assertTrue(row(foot(), R.id.listView, 0).findViewById<View>(R.id.ballInTime).isSelected)
        assertEquals("1", row(foot(), R.id.listView, 0).findViewById<TextView>(R.id.homeRedCard).text.toString())
        // A tab other than today's takes no score pushes.
        foot().findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        waitUntil { rows(foot(), R.id.listView).isEmpty() }
        // Nothing is asserted after this push, so the test only checks that a score push on a
        // non-today tab with an empty list does not throw.
        foot().onScoreChanged(JSONArray("""[{"tournament_id":3003,"home_score":4}]"""))
    }

    @Test
    fun aScoreChangeOnTheServerReachesTheOpenLists() {
        waitUntil { rows(foot(), R.id.listView).isNotEmpty() }
        score.select(2)
        // select(2) opens the schedule, and schedules[0] is its first sub-tab.
        val list = score.schedules[0].findViewById<ExpandableListView>(R.id.match_list)
        waitUntil { list.expandableListAdapter.groupCount == 2 }
        // The POST below is sent only once the app listens on the score channel, so the change is
        // pushed to it.
        waitUntil { server.socket.subscribers("score") == 1 }
        // Posts straight to the stub's admin endpoint with a new OkHttp client and closes the
        // response to release the connection.
        okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url("http://127.0.0.1:${server.port}/_admin/match/3001")
            .post(okhttp3.FormBody.Builder().add("home_score", "2").add("on_time", "71").build()).build()).execute().close()
        waitUntil { rows(foot(), R.id.listView)[0].home_score == 2 && rows(foot(), R.id.listView)[0].on_time == "71" }
        // 2:1 because the away side of 3001 stays at the 1 it showed as 1:1.
        waitUntil { visibleTexts(list).contains("2:1") }
    }

    @Test
    fun scheduleGroupsByDayWithHotFilterAndMergesLiveScores() {
        score.select(2)
        val schedule = score.schedules[0]
        val list = schedule.findViewById<ExpandableListView>(R.id.match_list)
        waitUntil { list.expandableListAdapter.groupCount == 2 }
        // The hot button starts selected: the hot matches only; deselecting it shows them all.
        assertEquals(4, list.expandableListAdapter.getChildrenCount(0))
        (0 until schedule.childCount).map { schedule.getChildAt(it) }.filterIsInstance<ImageView>().single().performClick()
        // With hot off, the two day groups hold nine matches together.
        assertEquals(9, list.expandableListAdapter.getChildrenCount(0) + list.expandableListAdapter.getChildrenCount(1))
        // The update gives away_score 0, yet the stored away score stays 1, as the asserts below
        // check; home_score takes the 2.
        schedule.applyScoreUpdates(listOf(SocketScoreBean().apply { match_id = "3001"; match_type = "1"; home_score = 2; away_score = 0 }))
        val m = schedule.hotList[0].list.first { it.tournament_id == "3001" }
        assertEquals(2, m.home_score)
        assertEquals(1, m.away_score)
    }

    @Test
    fun theSchedulesEsportsTabCountsItsMatchesAndOpensOne() {
        score.select(2)
        val tabs = score.pages[2]!!.findViewById<LinearLayout>(R.id.score_tabs)
        // The e-sports label carries its match count, 1 here.
        waitUntil { visibleTexts(tabs) == listOf("全部", "足球", "篮球", "电竞(1)") }
        tabs.getChildAt(3).performClick()
        val list = score.schedules[3].findViewById<ExpandableListView>(R.id.match_list)
        waitUntil { list.isShown && visibleTexts(list).contains("JDG") }
        // Picks the laid-out child whose texts contain JDG.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { visibleTexts(it).contains("JDG") }
        // An e-sports row has no basketball quarter.
        assertEquals(listOf("LPL", "1:0", "BLG"), visibleTexts(row).filter { it in listOf("LPL", "1:0", "BLG", "第一节") })
        row.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(MatchActivity::class.java.name, intent.component!!.className)
        // An e-sports row opens the match screen with type "8" and id "3010".
        assertEquals("8" to "3010", intent.getStringExtra("type") to intent.getStringExtra("id"))
    }

    @Test
    fun theScheduleShowsLoadingAndAFailedLoadIsRetriedByATap() {
        // The server is stopped before the page opens, so its first load fails.
        server.stop()
        score.select(2)
        val state = score.schedules[0].findViewById<MultipleLayout>(R.id.multiple_layout)
        // Loading shows at once and no text is visible yet.
        assertEquals(MultipleLayout.LOADING, state.state)
        assertTrue(visibleTexts(score.schedules[0]).isEmpty())
        // The failed load ends in the EMPTY state, whose retry view is tapped below.
        waitUntil { state.state == MultipleLayout.EMPTY }
        server = TestServer.fresh()
        score.schedules[0].findViewById<View>(R.id.retry).performClick()
        waitUntil { state.state == MultipleLayout.CONTENT }
        assertEquals(2, score.schedules[0].findViewById<ExpandableListView>(R.id.match_list).expandableListAdapter.groupCount)
    }

    @Test
    fun aFollowedRowShowsItsMatch() {
        score.select(3)
        val followed = score.pages[3] as MatchCollectionView
        // One match is followed before any test action: 3005.
        waitUntil { rows(followed, R.id.message_collection_list).size == 1 }
        val texts = visibleTexts(row(followed, R.id.message_collection_list, 0))
        assertTrue(texts.toString(), texts.containsAll(listOf("中超", "海港", "国安", "3:2", "完场", "取消关注")))
        // Pulled twice before the first answer comes: the list holds the followed match once.
        followed.reloadList()
        followed.reloadList()
        // Waits until no follow_list call is running, then idles the main looper so posted results
        // are applied before the check.
        waitUntil { com.ixnelin.moment.net.OkClientHelper.client.dispatcher.runningCalls().none { "follow_list" in it.request().url.toString() } }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(listOf(3005L), ids(followed, R.id.message_collection_list))
    }

    @Test
    fun tappingARowOpensTheMatchScreen() {
        waitUntil { rows(foot(), R.id.listView).isNotEmpty() }
        // Row 1 is 3003, the second live match.
        row(foot(), R.id.listView, 1).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(MatchActivity::class.java.name, intent.component!!.className)
        assertEquals("1", intent.getStringExtra("type"))
        assertEquals("3003", intent.getStringExtra("id"))
    }
}
