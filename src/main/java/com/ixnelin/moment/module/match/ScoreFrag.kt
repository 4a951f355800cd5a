/*
 * Builds the score tab's four pages lazily under a tab bar, shows one at a time, and passes live
 * socket pushes and EventBus events on to whichever pages already exist. initView registers with
 * EventBus and subscribes the socket listener on the "score" channel before it selects page 0;
 * onDestroyView undoes both, so the two calls must stay paired. A page is created only on its
 * first selection and is then kept in `pages` by index, so events reach only pages that have been
 * opened. The schedule page also fills `schedules`, which stays empty until tab 2 is first opened.
 */
package com.ixnelin.moment.module.match

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alibaba.fastjson.JSON
import com.ixnelin.moment.R
import com.ixnelin.moment.entity.socket.SocketScoreBean
import com.ixnelin.moment.server.SocketClient
import com.ixnelin.moment.base.BaseFrag
import com.ixnelin.moment.event.CountEvent
import com.ixnelin.moment.event.FollowEvent
import com.ixnelin.moment.event.LoginEvent
import com.ixnelin.moment.socket.listener.MatchSocketListener
import com.ixnelin.moment.widget.BallListView
import com.ixnelin.moment.widget.match.MatchBasketView
import com.ixnelin.moment.widget.match.MatchCollectionView
import com.ixnelin.moment.widget.match.MatchFootView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

/**
 * The score tab: football and basketball day scores, the schedule, the followed matches, one page each under a
 * sub-tab bar. Follow and login changes and the live score changes reach the pages; the followed count shows on its tab.
 */
class ScoreFrag : BaseFrag() {
    /**
     * The order fixes the page indices (0 football, 1 basketball, 2 schedule, 3 followed), and
     * createPage, the socket listener and onCountEvent all depend on these positions.
     */
    private val titles = listOf("足球", "篮球", "赛程", "关注")
    /**
     * A slot stays null until select first creates that page.
     */
    val pages = arrayOfNulls<View>(titles.size)
    /** The schedule's lists by list type: 0 all, 1 football, 2 basketball, 4 the others (e-sports, with their count). */
    var schedules = emptyList<BallListView>()
        private set
    /**
     * Stays -1 until initView's first select.
     */
    var current = -1
        private set

    override fun getLayoutId() = R.layout.fragment_score

    /**
     * The tab bar is built before select(0) because select marks the bar's children as selected.
     */
    override fun initView() {
        addTabs(requireView().findViewById(R.id.score_tabs), titles) { select(it) }
        EventBus.getDefault().register(this)
        SocketClient.subscribe(CHANNEL, scores)
        select(0)
    }

    /** Live changes of the score lists (channel "score"): each kind goes to the pages that take it. */
    private val scores = SocketClient.Listener { _, ev, data ->
        val foot = pages[0] as MatchFootView?
        val basket = pages[1] as MatchBasketView?
        val followed = pages[3] as MatchCollectionView?
        val json = data?.toString() ?: return@Listener
        // A null payload returns early, and unknown events are dropped. Each receiver gets its own
        // freshly parsed array. The "time.foot", "odds.basket" and "live.flag" events go to every
        // opened page that implements MatchSocketListener, while "score.list" goes only to the
        // schedule lists.
        when (ev) {
            "score.foot" -> { foot?.onScoreChanged(JSONArray(json)); followed?.updateFootballScore(JSONArray(json)) }
            "score.basket" -> { basket?.onScoreChanged(JSONArray(json)); followed?.updateBasketScore(JSONArray(json)) }
            "time.foot" -> listeners().forEach { it.updateOnTime(JSONArray(json)) }
            "odds.basket" -> listeners().forEach { it.updateOdds(JSONArray(json)) }
            "live.flag" -> JSONObject(json).let { o -> listeners().forEach { it.onLiveStateChanged(o, o.optString("genre")) } }
            "score.list" -> JSON.parseArray(json, SocketScoreBean::class.java).let { u -> schedules.forEach { it.applyScoreUpdates(u) } }
        }
    }

    /**
     * Each tab has width 0 and weight 1f, so the tabs split the bar evenly, and a click passes the
     * tab's index to select.
     */
    private fun addTabs(bar: LinearLayout, titles: List<String>, select: (Int) -> Unit) = titles.forEachIndexed { i, title ->
        bar.addView(TextView(requireContext()).apply {
            text = title
            gravity = Gravity.CENTER
            // A color state list is used so that the isSelected flag set in select changes the
            // text color.
            setTextColor(ContextCompat.getColorStateList(context, R.color.tab_text))
            setOnClickListener { select(i) }
        }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
    }

    /**
     * The index must be 0..3, because an index outside the array throws. A missing page is
     * created, stored, and added to fill the score_pages container.
     */
    fun select(index: Int) {
        val page = pages[index] ?: createPage(index).also {
            pages[index] = it
            requireView().findViewById<FrameLayout>(R.id.score_pages).addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        // The page is compared by identity, so only the page just chosen stays visible.
        pages.forEach { it?.visibility = if (it === page) View.VISIBLE else View.GONE }
        val bar = requireView().findViewById<LinearLayout>(R.id.score_tabs)
        // Assumes the bar holds only the tabs that addTabs added, one per title.
        for (i in 0 until bar.childCount) bar.getChildAt(i).isSelected = i == index
        current = index
        // Every listener page is told, including one that was created just now.
        listeners().forEach { it.onPageChanged(index) }
    }

    /**
     * Any index other than 0, 1 or 2 yields the followed-matches view.
     */
    private fun createPage(index: Int): View = when (index) {
        0 -> MatchFootView(requireActivity())
        1 -> MatchBasketView(requireActivity())
        2 -> schedulePage()
        else -> MatchCollectionView(requireActivity())
    }

    /** The schedule: a BallListView for each list type under its own tabs, the others' count on their tab. */
    private fun schedulePage(): View {
        // Reuses the fragment's own layout, so the schedule page has its own score_tabs bar and
        // score_pages container. The lookups below search only this inflated tree.
        val page = layoutInflater.inflate(R.layout.fragment_score, null)
        val bar = page.findViewById<LinearLayout>(R.id.score_tabs)
        // A click shows only the list at the tab's index and marks only that tab as selected.
        addTabs(bar, SCHEDULE_TITLES) { i ->
            schedules.forEachIndexed { k, list -> list.visibility = if (k == i) View.VISIBLE else View.GONE }
            for (k in 0 until bar.childCount) bar.getChildAt(k).isSelected = k == i
        }
        // The list types are 0, 1, 2 and 4, so index 3 holds type 4. The lists are assigned before
        // the performClick below, whose handler reads `schedules`.
        schedules = listOf(0, 1, 2, 4).map { BallListView(requireActivity(), it) }
        schedules.forEach { page.findViewById<FrameLayout>(R.id.score_pages).addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) }
        // For example, a count of 5 relabels tab 3 as "电竞(5)".
        schedules[3].setOtherCountCallBack { (bar.getChildAt(3) as TextView).text = "${SCHEDULE_TITLES[3]}($it)" }
        // Runs the tab handler so that list 0 is shown and tab 0 is marked when the page first
        // appears.
        bar.getChildAt(0).performClick()
        return page
    }

    /**
     * Null slots and pages that do not implement MatchSocketListener are skipped.
     */
    fun listeners(): List<MatchSocketListener> = pages.filterIsInstance<MatchSocketListener>()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFollowEvent(event: FollowEvent) {
        listeners().forEach { it.onFollowChanged(event.tournamentId, event.genre, event.isFollow) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: LoginEvent) {
        listeners().forEach { it.onLoginStateChanged(event.isLogin) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCountEvent(event: CountEvent) {
        // Returns without change when the view is gone or the fourth tab is missing.
        val tab = view?.findViewById<LinearLayout>(R.id.score_tabs)?.getChildAt(3) as TextView? ?: return
        // For example, a count of 3 gives "关注(3)", and a count of 0 or less gives the plain title.
        tab.text = if (event.count > 0) "${titles[3]}(${event.count})" else titles[3]
    }

    /**
     * Unregistering before super pairs with the registration in initView.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        SocketClient.unsubscribe(CHANNEL, scores)
        super.onDestroyView()
    }

    companion object {
        const val CHANNEL = "score"
        private val SCHEDULE_TITLES = listOf("全部", "足球", "篮球", "电竞")
    }
}
