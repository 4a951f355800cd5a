/*
 * Builds the match screen's tabs from the "type" extra. E-sports types 8 to 11 get a battle
 * analysis fragment and a GameOddView, type 2 gets a text-live fragment and a BallOddView, and any
 * other type gets only the BallOddView. Each page is made on its tab's first selection and kept in
 * shown, so switching tabs hides pages instead of destroying them. A MatchDataConnection opened in
 * initView and released in onDestroy delivers live odds through EventBus to onOddsChanged and
 * e-sports odds straight to gameOddView.
 */
package com.ixnelin.moment.module.match

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.battle.analyse.BattleAnalyseFragment
import com.ixnelin.moment.R
import com.ixnelin.moment.callback.NetCallback
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.entity.GameIndexData
import com.ixnelin.moment.entity.OddsData
import com.ixnelin.moment.event.OddsChangedEvent
import com.ixnelin.moment.module.live.MatchBasketStatusFrag
import com.ixnelin.moment.module.live.connection.MatchDataConnection
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.BallOddView
import com.ixnelin.moment.widget.GameOddView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The match screen (extras "type": 1 football, 2 basketball, 8-11 e-sports; "id": the tournament id): pages by
 * sport under a tab bar — e-sports the battle analysis and the odds index, basketball the text live and the odds,
 * football the odds.
 */
class MatchActivity : BaseAct() {
    /**
     * Readable from outside; set only in initView.
     */
    var type: String? = null
        private set
    var matchId: String? = null
        private set
    /**
     * Tab titles with factories that return a Fragment or a View, the only two kinds select()
     * handles.
     */
    private val pages = mutableListOf<Pair<String, () -> Any>>()
    /**
     * Maps a tab index to its created page; a missing key means that tab was never opened.
     */
    private val shown = mutableMapOf<Int, Any>()
    /**
     * Set when the odds page is first made. Until its tab is opened it stays null, and live odds
     * events are dropped.
     */
    var ballOddView: BallOddView? = null
        private set
    /**
     * Same for e-sports; MatchDataConnection reads it for odds.game updates.
     */
    var gameOddView: GameOddView? = null
        private set
    private var connection: MatchDataConnection? = null

    override fun getLayoutId() = R.layout.activity_match

    override fun initView() {
        type = intent.getStringExtra("type")
        matchId = intent.getStringExtra("id")
        // Only the strings 8 to 11 count as e-sports; a null type falls to the ball branch.
        if (type in listOf("8", "9", "10", "11")) {
            pages += "分析" to {
                BattleAnalyseFragment().apply {
                    arguments = android.os.Bundle().apply {
                        putString("tournamentId", matchId)
                        putString("tournamentType", type)
                    }
                }
            }
            // The odds are requested as soon as the view is made, that is, on the first opening of
            // its tab.
            pages += "指数" to { GameOddView(this).also { gameOddView = it; loadGameOdds(it) } }
        } else {
            // A missing matchId is passed as an empty string.
            if (type == "2") pages += "文字直播" to { MatchBasketStatusFrag().apply { setTournamentId(matchId ?: "") } }
            pages += "指数" to { BallOddView(this).also { ballOddView = it; loadBallOdds(it) } }
        }
        val bar = findViewById<LinearLayout>(R.id.match_tabs)
        // Each tab gets width 0 and weight 1, so all tabs share the bar equally. The index
        // captured here is the page index that select() takes.
        pages.forEachIndexed { i, (title, _) ->
            bar.addView(TextView(this).apply {
                text = title
                gravity = Gravity.CENTER
                setTextColor(ContextCompat.getColorStateList(context, R.color.tab_text))
                setOnClickListener { select(i) }
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
        }
        // Registered before the connection is opened, so odds events posted by it can reach this
        // screen.
        EventBus.getDefault().register(this)
        connection = MatchDataConnection(this, type, matchId)
        // The first page is the analysis for e-sports, the text live for basketball and the odds
        // otherwise.
        select(0)
    }

    fun select(index: Int) {
        val tx = supportFragmentManager.beginTransaction()
        // Every created page is hidden first, and then only the selected one is shown. Views are
        // hidden by visibility, because the transaction only handles fragments.
        shown.values.forEach { if (it is Fragment) tx.hide(it) else (it as View).visibility = View.GONE }
        // On a first visit, the factory runs and the page is kept. Fragments are added through the
        // transaction with tag "page<index>", and views go straight into match_pages.
        val page = shown[index] ?: pages[index].second().also {
            shown[index] = it
            if (it is Fragment) tx.add(R.id.match_pages, it, "page$index")
            else findViewById<FrameLayout>(R.id.match_pages).addView(it as View, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        if (page is Fragment) tx.show(page) else (page as View).visibility = View.VISIBLE
        // commitNow applies the adds, hides and shows before select() returns. An index beyond
        // pages that was never shown throws at pages[index].
        tx.commitNow()
        val bar = findViewById<LinearLayout>(R.id.match_tabs)
        // Marks only the chosen tab as selected, which the tab_text color list reacts to.
        for (i in 0 until bar.childCount) bar.getChildAt(i).isSelected = i == index
    }

    private fun loadBallOdds(view: BallOddView) {
        view.setTournament(type, matchId)
        OkClientHelper.get(this, "match_odds?tournament_id=$matchId", OddsData::class.java, object : NetCallback {
            // The odds are set only for code 200 with data; otherwise the view keeps what it had.
            override fun onSuccess(result: Any?) {
                (result as OddsData).takeIf { it.code == 200 && it.data != null }?.let { view.setData(it) }
            }
        })
    }

    private fun loadGameOdds(view: GameOddView) {
        view.setQueryParams(type, matchId)
        OkClientHelper.get(this, "game_odds_index?tournament_id=$matchId", GameIndexData::class.java, object : NetCallback {
            // Only code 200 is applied, and the data passed may still be null.
            override fun onSuccess(result: Any?) {
                (result as GameIndexData).takeIf { it.code == 200 }?.let { view.setData(it.data) }
            }
        })
    }

    /** Live odds of this match (from its real-time connection). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOddsChanged(event: OddsChangedEvent) {
        // Only ball odds are taken from these events; e-sports odds reach gameOddView through the
        // connection.
        ballOddView?.onOddsChanged(event)
    }

    override fun onDestroy() {
        // false keeps the shared socket open. release() is guarded, so a second call does nothing.
        connection?.release(false)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
