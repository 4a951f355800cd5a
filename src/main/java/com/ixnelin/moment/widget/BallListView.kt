/*
 * Shows match lists for one tab in an expandable list, with pull-to-refresh, loading, empty and
 * retry states. loadMatches requests "get_match_lists/" plus matchFilter and stores the returned
 * per-date groups in sourceList. rebuildLists then derives hotList and twoDaysHolder from
 * sourceList, and refreshList copies the selected list into mData, which the adapter reads.
 * applyScoreUpdates edits the LiveBean objects in twoDaysHolder in place; filter and flatMap keep
 * the same element references, so the displayed rows change too. The loading flag drops new
 * requests until the current one finishes.
 */
package com.ixnelin.moment.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixnelin.moment.R
import com.ixnelin.moment.callback.NetCallback
import com.ixnelin.moment.entity.live.LiveListData
import com.ixnelin.moment.entity.live.LiveListData.LiveBean
import com.ixnelin.moment.entity.live.LiveListData.LiveMatchEntity
import com.ixnelin.moment.entity.socket.SocketScoreBean
import com.ixnelin.moment.live.adapter.MatchListAdapter
import com.ixnelin.moment.module.live.procotol.SingletonLiveData
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.utils.ScreenUtils as DensityUtils

/**
 * tabType is fixed for the view's lifetime. It selects the request filter, whether the toggle
 * button exists, and which derived lists are built.
 */
@SuppressLint("ViewConstructor")
class BallListView(context: Context, private val tabType: Int) :
    BaseLayout(context) {

    override val layoutId: Int
        get() = R.layout.ball_list

    private var adapter: MatchListAdapter? = null

    /**
     * Per-date groups exactly as the server returned them. This stays null until the first
     * successful load, or until init seeds it for tab 0.
     */
    private var sourceList: List<LiveMatchEntity>? = null

    /**
     * Only rebuildLists initializes this, and only for tabs 0..2, so readers check isInitialized
     * first.
     */
    lateinit var hotList: MutableList<LiveMatchEntity>

    /**
     * Invoked only for tab 4, with the total number of matches.
     */
    private var otherCountCallback: ((value: Int) -> Unit)? = null

    /**
     * Init overwrites this from tabType. It is appended to the request path and picks the branch
     * in rebuildLists.
     */
    private var matchFilter: String = "99"
    /**
     * Maps a resource id to its view. Only non-null lookups are stored.
     */
    private var viewCache = mutableMapOf<Int, View?>()
    /**
     * This is the same list instance the adapter holds, so refreshList changes it in place rather
     * than creating a new adapter.
     */
    private val mData by lazy { arrayListOf<LiveMatchEntity>() }

    private var hotOnly = true
    /**
     * Set in loadMatches and cleared in both callbacks. Swipe and retry requests made while it is
     * true are ignored.
     */
    private var loading = false
    /**
     * Flattened matches of the first one or two dates. Score updates look up matches only here.
     */
    private val twoDaysHolder by lazy { mutableListOf<LiveBean>() }

    companion object {
        @JvmStatic
        fun notifyLoading(flag: Boolean) {
        }
    }

    /**
     * For each update, finds the first held match with the same id and type and copies only
     * non-zero or non-empty fields. For example, home_score 2 with away_score 0 changes only the
     * home score, so a real zero never overwrites an earlier value.
     */
    fun applyScoreUpdates(updateArray: List<SocketScoreBean>) {
        // Returns early for tabs outside 0..2, before the first data arrives, for an empty batch,
        // or when no matches are held.
        if (tabType !in 0..2) return;
        if (sourceList == null) return; // 这个值如果为NULL，则为刚启动App，这个值是在首次加载时完成的，所以会有这个问题，等待加载完成，再去处理
        if (updateArray.isEmpty()) return;
        if (twoDaysHolder.isEmpty()) return;

        // Any throwable here is swallowed, including one from a null adapter.
        try {
            updateArray.forEach { item ->

                val itemData =
                    twoDaysHolder.firstOrNull { it.tournament_id == item.match_id && it.tournament_type == item.match_type }
                if (itemData != null) {
                    // 防止祼奔
                    if (item.away_score != 0) itemData.away_score = item.away_score
                    if (item.home_score != 0) itemData.home_score = item.home_score

                    if (!TextUtils.isEmpty(item.on_time)) itemData.on_time =
                        item.on_time

                    if (item.state != 0) itemData.state = item.state

                    if (item.home_corner != 0) itemData.home_corner = item.home_corner
                    if (item.home_red != 0) itemData.home_red = item.home_red
                    if (item.away_red != 0) itemData.away_red = item.away_red
                    if (item.home_yellow != 0) itemData.home_yellow = item.home_yellow
                    if (item.away_yellow != 0) itemData.away_yellow = item.away_yellow
                    if (item.away_corner != 0) itemData.away_corner = item.away_corner
                }
                adapter!!.notifyDataSetChanged()
            }
        } catch (e: Throwable) {

        }
    }

    init {
        // Maps the tab to a request filter. For example, tab 4 falls to else and requests
        // get_match_lists/3.
        matchFilter = when (tabType) {
            0 -> "99"
            1 -> "1"
            2 -> "2"
            else -> "3"
        }
        // Only tabs 2 and below get the floating toggle.
        if (tabType <= 2) {

            val btnHot = ImageView(context).apply {
                setImageResource(if (tabType != 2) R.mipmap.tab_icon_one else R.mipmap.tab_icon_two)
                // Starts selected so that it agrees with the initial hotOnly = true.
                isSelected = true
            }
            // A 56dp square button pinned to the bottom end, 14dp from the edge and 25dp from the
            // bottom.
            val lp = FrameLayout.LayoutParams(
                DensityUtils.dpToPx(context, 56f).toInt(),
                DensityUtils.dpToPx(context, 56f).toInt()
            ).apply {
                gravity = Gravity.END or Gravity.BOTTOM
                marginEnd = DensityUtils.dpToPx(context, 14f).toInt()
                bottomMargin = DensityUtils.dpToPx(context, 25f).toInt()
            }
            addView(btnHot, lp)
            // Flips the selection, mirrors it into hotOnly and redisplays from the data already
            // loaded, without a network call.
            btnHot.setOnClickListener { v ->
                v.isSelected = !v.isSelected
                hotOnly = v.isSelected
                refreshList()
            }
        }

        // Tab 0 is seeded from the shared live data so the list has content before the request
        // returns. This runs after matchFilter is set because rebuildLists reads it.
        if(tabType == 0) {
            sourceList = SingletonLiveData.getInstance().getAllList()
            rebuildLists()
        }

        // The adapter must exist before refreshList runs, since refreshList dereferences it.
        adapter = MatchListAdapter(context, getListData())
        (findCachedView(R.id.match_list) as ExpandableListView).setAdapter(adapter)

        (findCachedView(R.id.match_list) as ExpandableListView).setFriction(ViewConfiguration.getScrollFriction() * 2)
        (findCachedView(R.id.match_list) as ExpandableListView).isNestedScrollingEnabled = false
        (findCachedView(R.id.match_list) as ExpandableListView).setGroupIndicator(null)

        // For tabs other than 0, mData is still empty at this point.
        refreshList()
        (findCachedView(R.id.swipe_refresh) as SwipeRefreshLayout).setOnRefreshListener { loadMatches(matchFilter) }

        loadMatches(matchFilter)
        (findCachedView(R.id.multiple_layout) as MultipleLayout).getStateView(R.id.retry)?.setOnClickListener { loadMatches(matchFilter) }
    }

    private fun getListData(): kotlin.collections.ArrayList<LiveMatchEntity> {
        return mData
    }

    fun setOtherCountCallBack(callback: (value: Int) -> Unit) {
        otherCountCallback = callback
    }

    /**
     * Every date is kept even when its filtered list is empty, and a null day list stays null. For
     * example, with filter "1" a date holding only matches with tournament_type "2" yields an
     * empty group.
     */
    private fun rebuildLists() {
        if (sourceList == null) return
        try {
            if (tabType in 0..2) {
                if (!::hotList.isInitialized) hotList = ArrayList()
                hotList.clear()
                when (matchFilter) {
                    "1" -> {
                        for (s in sourceList!!) {
                            hotList.add(LiveMatchEntity(s.date, s.list?.filter { b -> b.tournament_type == "1" && b.is_hot == 1 } as ArrayList<LiveBean>?))
                        }
                    }
                    "2" -> {
                        for (s in sourceList!!) {
                            hotList.add(LiveMatchEntity(s.date, s.list?.filter { b -> b.tournament_type == "2" && b.league_id == "1" } as ArrayList<LiveBean>?))
                        }
                    }
                    "99" -> {
                        for (s in sourceList!!) {
                            hotList.add(LiveMatchEntity(s.date, s.list?.filter { b -> (b.tournament_type == "1" && b.is_hot == 1) || (b.tournament_type == "2" && b.league_id == "1") } as ArrayList<LiveBean>?))
                        }
                    }
                }
            }

            if (tabType in 0..2) {
                // Takes the first two dates. If there is only one, subList throws and the catch
                // falls back to the first date. An empty sourceList throws again, the outer catch
                // handles it, and the holder stays empty.
                twoDaysHolder.clear()
                try {
                    twoDaysHolder.addAll(sourceList!!.subList(0, 2).filter { it.list != null && it.list?.isNotEmpty() == true }
                        .flatMap { it.list!! })
                } catch (e: Throwable) {
                    twoDaysHolder.addAll(sourceList!!.subList(0, 1).filter { it.list != null && it.list?.isNotEmpty() == true }
                        .flatMap { it.list!! })
                }
            }

            if (tabType == 4) {
                // Sums the list sizes and skips null lists. For example, dates with 3 and 5
                // matches report 8.
                otherCountCallback?.invoke(sourceList!!.filter { it.list != null }.sumOf { it.list!!.size })
            }
        } catch (e: Throwable) {

        }
    }

    fun reload() {
        // The adapter is non-null only once init has finished.
        if (adapter != null) {
            loadMatches(matchFilter)
        }
    }

    fun refreshList() {
        try {
            // The button starts selected, so hotOnly defaults to true and the filtered hotList is
            // shown. Deselecting it switches to the full sourceList.
            val source = if (hotOnly && ::hotList.isInitialized) hotList else sourceList
            mData.clear()

            if (source != null) {
                mData.addAll(source)
                // Expands every group without animation so all matches are visible.
                for (i in 0 until adapter!!.groupCount) {
                    (findCachedView(R.id.match_list) as ExpandableListView).expandGroup(i, false)
                }
            }

            adapter!!.notifyDataSetChanged()
        } catch (e: Exception) {

        }
    }

    fun setCurrent(i: Int) {
        try {
            // Ignores indexes at or beyond the group count.
            if (i < adapter!!.groupCount) {
                (findCachedView(R.id.match_list) as ExpandableListView).expandGroup(i, false)
                scrollToGroup(i)
            }
        } catch (e: Exception) {

        }
    }

    /**
     * 滚动至指定list
     * @param i 第i个
     */
    private fun scrollToGroup(i: Int) {
        // Flat position counts one header per earlier group plus its children if expanded. For
        // example, group 0 expanded with 3 children and group 1 collapsed gives target 2 the
        // position 1+3+1 = 5.
        var currentP = 0
        try {
            for (k in 0 until i) {
                currentP++
                if ((findCachedView(R.id.match_list) as ExpandableListView).isGroupExpanded(k)) {
                    currentP += adapter!!.getChildrenCount(k)
                }
            }

            (findCachedView(R.id.match_list) as ExpandableListView).setSelection(currentP)
        } catch (e: Exception) {

        }
    }

    fun findCachedView(resId: Int): View? {
        var view = viewCache[resId]

        // Lookups that return null are not cached and are retried on the next call.
        if (view == null) {
            view = findViewById(resId)
            if (view != null) viewCache[resId] = view
        }
        return view
    }

    fun loadMatches(filter: String) {
        if (loading) return

        loading = true
        // The full-screen loading state is shown only when nothing is displayed. Otherwise the
        // current rows stay visible.
        if (getListData().isEmpty()) (findCachedView(R.id.multiple_layout) as MultipleLayout?)?.showLoading()
        OkClientHelper.request(context as Activity, "get_match_lists/" + filter, LiveListData::class.java, object : NetCallback {
            override fun onSuccess(entity: Any?) {
                entity as LiveListData
                // Order matters here: the raw data is replaced first, then the derived lists are
                // rebuilt, then they are displayed.
                sourceList = entity.data!!.match_list
                rebuildLists()
                refreshList()
                loading = false
                stopRefresh()
                try {
                    (findCachedView(R.id.multiple_layout) as MultipleLayout?)?.showContent()
                } catch (e: Throwable) {
                }
            }

            // Clears loading and the swipe indicator. The empty state appears only when nothing is
            // shown, so earlier data survives a failed refresh.
            override fun onError(error: Any?) {
                try {
                    notifyLoading(false)
                } catch (e: Exception) {

                }
                loading = false
                stopRefresh()
                if (getListData().isEmpty()) (findCachedView(R.id.multiple_layout) as MultipleLayout?)?.showEmpty()
            }
        })
    }

    fun stopRefresh() {
        (findCachedView(R.id.swipe_refresh) as SwipeRefreshLayout).isRefreshing = false
    }
}
