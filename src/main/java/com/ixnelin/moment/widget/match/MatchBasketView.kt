/*
 * Shows a day's basketball matches in a list that scrolls, with day tabs, a filter toggle and
 * pull-to-refresh. It fetches matches for the selected day, then renders them. `balls` keeps the
 * whole response unfiltered. `list` is the filtered, ordered copy that backs BallAdapter, so a
 * filter change re-renders from `balls` with no network call. Socket callbacks from
 * ScoreSocketListener patch entries in `balls` in place, but only while the tab at index 3 is
 * selected, and then refresh the matching row in `list`. Follow toggles post a form, update the
 * row, and broadcast a FollowEvent that other listeners pick up through onFollowChanged.
 */
package com.ixnelin.moment.widget.match

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixnelin.moment.ColorIds
import com.ixnelin.moment.DrawableIds
import com.ixnelin.moment.LayoutIds
import com.ixnelin.moment.ViewIds
import com.ixnelin.moment.base.adapter.QuickAdapter
import com.ixnelin.moment.base.adapter.ViewHolderHelper
import com.ixnelin.moment.cache.FollowTagCache as RequestCache
import com.ixnelin.moment.callback.NetCallback
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.score.BallEntity
import com.ixnelin.moment.entity.score.BallScoreData
import com.ixnelin.moment.event.FollowEvent
import com.ixnelin.moment.socket.listener.MatchSocketListener as ScoreSocketListener
import com.ixnelin.moment.module.match.FilterType
import com.ixnelin.moment.module.match.MatchActivity
import com.ixnelin.moment.module.match.currentFilter
import com.ixnelin.moment.module.match.currentLanguage
import com.ixnelin.moment.module.match.diyLeagueIds
import com.ixnelin.moment.module.match.isOddsVisible
import com.ixnelin.moment.module.match.isOperationBlocked
import com.ixnelin.moment.module.match.isRankEnabled
import com.ixnelin.moment.module.match.saveDay
import com.ixnelin.moment.module.match.scoreDates
import com.ixnelin.moment.module.match.setFilter
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.module.user.login.LoginChecker
import com.ixnelin.moment.util.MatchStateUtils as MatchStateUtil
import com.ixnelin.moment.utils.TimeUtils as TimeUtil
import com.ixnelin.moment.widget.ExpendTextView
import com.ixnelin.moment.widget.MultipleLayout
import com.google.android.material.tabs.TabLayout
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.json.JSONArray
import org.json.JSONObject

class MatchBasketView : ConstraintLayout, ScoreSocketListener {




    /**
     * The adapter holds this same instance, so it is only ever changed in place with clear/addAll
     * and never reassigned.
     */
    private val list: MutableList<BallEntity> by lazy { mutableListOf() }
    private lateinit var adapter:BallAdapter
    private var day = ""
    /**
     * The unfiltered result of the last successful load, or null before one. Socket handlers
     * search here rather than in `list`, so hidden matches stay current and show correctly once
     * the filter changes.
     */
    private var balls: List<BallEntity>? =null

    /**
     * Both constructors run the init block after super, which inflates the layout and starts the
     * first load.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    init {
        LayoutInflater.from(context).inflate(LayoutIds.viewMatchBasket, this)

        // Must run before loadScores, since it sets `day`, which becomes the query parameter.
        loadDayTabs()

        findViewById<ImageView>(ViewIds.ivFilter).setImageResource(DrawableIds.filterIcon)
        // The adapter gets `this` so that a row's follow icon can call followTournament.
        adapter = BallAdapter(context, this, LayoutIds.itemMatchBasket, list)
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
        // Flipping the icon chooses the filter: selected gives FilterType.All with label "NBA",
        // unselected gives FilterType.NBA with label "全部". The list is then re-rendered from the
        // cached `balls`.
        findViewById<ImageView>(ViewIds.ivFilter).setOnClickListener {
            findViewById<ImageView>(ViewIds.ivFilter).isSelected =
                !findViewById<ImageView>(ViewIds.ivFilter).isSelected
            setFilter(if (!findViewById<ImageView>(ViewIds.ivFilter).isSelected) FilterType.NBA else FilterType.All)
            findViewById<TextView>(ViewIds.tvFilter).text = if (findViewById<ImageView>(ViewIds.ivFilter).isSelected) "NBA" else "全部"
            onFilterChanged()

        }
        // Position indexes into `list`, the adapter's data, so the id is that of the row as shown
        // after filtering and sorting.
        adapter.setOnItemClickListener { view, position ->
            context.startActivity<MatchActivity>(
                    "type" to "2",
                    "id" to list[position].tournament_id.toString()
            )

        }

        loadScores()

        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).setOnRefreshListener {

            loadScores()
        }
        // Registered after loadDayTabs, so selecting tab 3 while building the tabs does not fire
        // this and trigger a second load.
        findViewById<TabLayout>(ViewIds.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // 当选项卡的状态变为’选中状态’时调用。
                if (scoreDates().isNotEmpty()) {
                    kotlin.runCatching {
                        // A null tab falls back to index 3. runCatching swallows an out-of-range
                        // position, and `day` then keeps its previous value.
                        day = scoreDates()[tab?.position ?: 3].day

                        saveDay(day)

                    }
                    // A day switch puts the toggle back to unselected with FilterType.NBA, then
                    // fetches the new day.
                    findViewById<ImageView>(ViewIds.ivFilter).isSelected =false
                    setFilter(FilterType.NBA)
                    findViewById<TextView>(ViewIds.tvFilter).text = "全部"
                    loadScores()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // 当选项卡的状态变为’未选中状态’时调用。
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                // 当选项卡的状态已经为选中状态且再次被点击时调用。
            }

        })
    }

    /**
     * `isFollow` is the row's current state, and the request sends its opposite. For example, 1
     * sends is_follow "0", and on success the row becomes 0. It returns early with a toast when
     * blocked, or when RequestCache keys hold the "p_1_" entry for this id, which marks a request
     * in flight until its answer comes.
     */
    fun followTournament(tid: Long, isFollow: Int) {
        if (isOperationBlocked()) {
            Toast.makeText(context, "无效操作", Toast.LENGTH_SHORT).show()
            return
        }
        if (RequestCache.keys().contains("p_1_$tid")) {
            Toast.makeText(context, "操作太频繁,请稍后重试", Toast.LENGTH_SHORT).show()
            return
        }
        RequestCache.keys().add("p_1_$tid")
        // Loading overlay; both callbacks switch back to content.
        findViewById<MultipleLayout>(ViewIds.multipleLayout)?.showLoading()

        // Casting context to Activity requires this view to be inflated with an Activity context.
        OkClientHelper.postForm(context as Activity, "set_match_follow",
                FormBody.Builder()
                        .add("tournament_id", tid.toString())
                        .add("genre", "2")
                        .add("is_follow", if (isFollow == 1) "0" else "1")
                        .build(),
                BaseResData::class.java,
                object : NetCallback {
                    override fun onError(result: Any?) {
                        RequestCache.keys().remove("p_1_$tid")
                        findViewById<MultipleLayout>(ViewIds.multipleLayout)?.showContent()
                    }

                    override fun onSuccess(result: Any?) {
                        RequestCache.keys().remove("p_1_$tid")
                        val data = result as BaseResData
                        findViewById<MultipleLayout>(ViewIds.multipleLayout)?.showContent()
                        // A non-200 code shows the server message and leaves the follow state
                        // unchanged.
                        if (data.code != 200) {
                            Toast.makeText(context, data.msg, Toast.LENGTH_SHORT).show()
                        } else {
                            updateFollowStatus(tid, if (isFollow == 0) 1 else 0)

                            // Genre 2 and "basket" tag the event. This view's own onFollowChanged
                            // reacts only to genre 2.
                            EventBus.getDefault().post(FollowEvent(tid, 2, if (isFollow == 0) 1 else 0, "basket"))
                        }
                    }
                })
    }
    /**
     * Looks in `list` only, so a match hidden by the filter is not updated here. The `return`
     * inside the inline runCatching lambda exits this method. Entries in `list` are the same
     * objects as in `balls`, so the change shows in both.
     */
    fun updateFollowStatus(tournamentId: Long, isFollow: Int) {
        kotlin.runCatching {
            val target = list.firstOrNull { it.tournament_id == tournamentId } ?: return
            target.is_follow = isFollow
            notifyItemAt(list.indexOf(target))
        }
    }
    /**
     * Rebuilds the tabs from scoreDates() and selects index 3. With fewer than four dates,
     * runCatching swallows the index error and `day` keeps its old value.
     */
    fun loadDayTabs() {
        findViewById<TabLayout>(ViewIds.tabLayout).removeAllTabs()
        scoreDates().forEachIndexed { index, item ->
            findViewById<TabLayout>(ViewIds.tabLayout).addTab(
                    findViewById<TabLayout>(ViewIds.tabLayout).newTab().setText(item.date), index == 3)
        }
        if (scoreDates().isNotEmpty()) {
            kotlin.runCatching {
                day = scoreDates()[3].day
                saveDay(day)
            }
        }

    }
    @SuppressLint("NotifyDataSetChanged")
    fun renderBalls(balls: List<BallEntity>) {
        list.clear()
        adapter.notifyDataSetChanged()

        this.balls = balls
        val filtered = balls.filter { entity ->
            when (currentFilter()) {
                FilterType.Hot -> entity.level == 1
                FilterType.Diy -> entity.league_id in diyLeagueIds()
                FilterType.NBA -> entity.league_id == 1L
                else -> true
            }
        }
        list.addAll(filtered.filter { it.state>0 }
                .sortedWith { o1: BallEntity?, o2: BallEntity? -> o1!!.start_time_int - o2!!.start_time_int })
        list.addAll(filtered.filter { it.state == 0 }
                .sortedWith { o1: BallEntity?, o2: BallEntity? -> o1!!.start_time_int - o2!!.start_time_int })
        list.addAll(filtered.filter { it.state<0}
                .sortedWith { o1: BallEntity?, o2: BallEntity? -> o1!!.start_time_int - o2!!.start_time_int })
        adapter.notifyDataSetChanged()
        // The empty view shows whenever filtering leaves nothing, even when `balls` is not empty.
        findViewById<View>(ViewIds.emptyView).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE

    }

    /**
     * Only acts on tab index 3; the `return` inside runCatching exits the method. An exception
     * such as a missing tournament_id is caught by runCatching and ends the whole batch, so later
     * objects are skipped.
     */
    override fun onScoreChanged(json: JSONArray) {
        kotlin.runCatching {
            if (findViewById<TabLayout>(ViewIds.tabLayout).selectedTabPosition != 3 ){
                return
            }

            (0 until json.length()).forEach {
                val obj = json.getJSONObject(it)
                val tournament_id = obj.getLong("tournament_id")
                // Ids not in `balls` are skipped for this object only.
                val target = balls?.firstOrNull{it.tournament_id == tournament_id }?:return@forEach
                var isChange  =false
                // Without a state field the row is always refreshed
                var needNotify = true


                // Each field present in the payload overwrites the entity and marks isChange.
                // Absent fields keep their values.
                if (obj.has("surplus_time")) {
                    isChange=true
                    target.surplus_time = obj.getString("surplus_time")
                }

                if (obj.has("home_score")) {
                    isChange=true
                    target.home_score = obj.getInt("home_score")
                }

                if (obj.has("away_score")) {
                    isChange=true

                    target.away_score = obj.getInt("away_score")
                }

                if (obj.has("home_one_score")) {
                    isChange=true

                    target.home_one_score = obj.getInt("home_one_score")
                }

                if (obj.has("away_one_score")) {
                    isChange=true

                    target.away_one_score = obj.getInt("away_one_score")
                }

                if (obj.has("home_two_score")) {
                    isChange=true

                    target.home_two_score = obj.getInt("home_two_score")
                }

                if (obj.has("away_two_score")) {
                    isChange=true

                    target.away_two_score = obj.getInt("away_two_score")
                }

                if (obj.has("home_three_score")) {
                    isChange=true
                    target.home_three_score = obj.getInt("home_three_score")
                }
                if (obj.has("home_four_score")) {
                    isChange=true
                    target.home_four_score = obj.getInt("home_four_score")
                }
                if (obj.has("away_four_score")) {
                    isChange=true
                    target.away_four_score = obj.getInt("away_four_score")
                }

                if (obj.has("away_three_score")) {
                    isChange=true
                    target.away_three_score = obj.getInt("away_three_score")
                }

                if (obj.has("home_overtime_one_score")) {
                    isChange = true
                    target.home_overtime_one_score = obj.getInt("home_overtime_one_score")
                }

                if (obj.has("away_overtime_one_score")) {
                    isChange = true
                    target.away_overtime_one_score = obj.getInt("away_overtime_one_score")
                }

                if (obj.has("home_overtime_two_score")) {
                    isChange = true
                    target.home_overtime_two_score = obj.getInt("home_overtime_two_score")
                }

                if (obj.has("away_overtime_two_score")) {
                    isChange = true
                    target.away_overtime_two_score = obj.getInt("away_overtime_two_score")
                }

                if (obj.has("home_overtime_three_score")) {
                    isChange = true
                    target.home_overtime_three_score = obj.getInt("home_overtime_three_score")
                }

                if (obj.has("away_overtime_three_score")) {
                    isChange = true
                    target.away_overtime_three_score = obj.getInt("away_overtime_three_score")
                }

                if (obj.has("remark")) {
                    isChange=true
                    target.remark = obj.getString("remark")
                }

                // A move from state ≥ 0 to a negative state re-runs the filter and sort, which
                // moves the match to the last group. The single-row notify is skipped because the
                // whole list is redrawn. Any other state update refreshes the row only if some
                // other field changed. Example: 2→−1 re-renders, while 1→2 with no score fields
                // does not notify.
                if (obj.has("state")) {
                    if (target.state >= 0 && obj.getInt("state") < 0) {
                        // Set before posting, so the deferred onFilterChanged sorts with the new
                        // state.
                        target.state = obj.getInt("state")
                        post { onFilterChanged() }
                        needNotify = false
                    }else{

                        needNotify = isChange
                    }
                    target.state = obj.getInt("state")
                }
                // post runs the notify through the view's message queue. indexOf is evaluated
                // then, and gives −1 for a filtered-out match, which notifyItemAt ignores.
                if (needNotify) {
                    post{
                        notifyItemAt(list.indexOf(target))

                    }
                }

            }

        }

    }

    /**
     * Same tab-3 guard and id lookup as onScoreChanged, but only `odds` is replaced, and every
     * update that has it refreshes the row.
     */
    override fun onOddsChanged(json: JSONArray) {

        kotlin.runCatching {
            if (findViewById<TabLayout>(ViewIds.tabLayout).selectedTabPosition != 3){
                return
            }

            (0 until json.length()).forEach {
                val obj = json.getJSONObject(it)
                val tournament_id = obj.getLong("tournament_id")
                val target = balls?.firstOrNull{it.tournament_id ==tournament_id }?:return@forEach


                if (obj.has("odds")) {
                    target.odds = obj.getString("odds")
                    post{
                        notifyItemAt(list.indexOf(target))
                    }
                }

            }

        }

    }

    /**
     * Logging in reloads to get the server's follow flags. Logging out clears is_follow on every
     * cached match and rebinds the rows shown.
     */
    override fun onLoginStateChanged(isLogin: Boolean) {
        if (isLogin) {
            loadScores()
        } else {
            balls?.forEach {
                it.is_follow = 0
                adapter.notifyItemRangeChanged(0, list.size)
            }
        }
    }

    /**
     * Fetches matches for `day`. On success a null `data` leaves the current list as it is. The
     * swipe spinner is cleared on both paths.
     */
    fun loadScores(){
        findViewById<MultipleLayout>(ViewIds.multipleLayout)?.showLoading()
        OkClientHelper.get(context as Activity, "basketball_score_list?day=" + day, BallScoreData::class.java,

                object : NetCallback {
                    override fun onError(result: Any?) {
                        findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()
                        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).isRefreshing = false
                    }

                    override fun onSuccess(result: Any?) {
                        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).isRefreshing = false
                        (result as BallScoreData).data?.let {
                            // renderBalls sets `balls` to the new data right after this.
                            balls = null
                            renderBalls(it)
                        }
                        findViewById<MultipleLayout>(ViewIds.multipleLayout).showContent()

                    }

                })
    }





    /**
     * Ignores positions outside `list`, including −1 from indexOf of an absent entry. With 5 rows,
     * 4 is notified and 5 is ignored.
     */
    fun notifyItemAt(position: Int) {
        list.indices.takeIf { position in it }?.let {
            adapter.notifyItemChanged(position)
        }
    }

    /**
     * Rebuilding the tabs resets `day` to index 3 before the fetch.
     */
    override fun reload() {
        loadDayTabs()
        loadScores()
    }

    /**
     * Takes a single object whose "id" is matched against tournament_id. Once a match has is_zb 1,
     * later updates for it are ignored. The notify runs directly, without post.
     */
    override fun onLiveStateChanged(json: JSONObject, type: String) {
        kotlin.runCatching {
            if (findViewById<TabLayout>(ViewIds.tabLayout).selectedTabPosition != 3 ){
                return
            }
                val bid = json.getLong("id")
                val target = balls?.firstOrNull{it.tournament_id ==bid} ?:return
                if (target.is_zb == 1) return
                if (json.has("is_zb")) {
                    target.is_zb = json.getInt("is_zb")
                    notifyItemAt(list.indexOf(target))
                }

        }
    }

    /**
     * Genre 2 matches the genre that followTournament sends.
     */
    override fun onFollowChanged(tid: Long, genre: Int, isFollow: Int) {
        if (genre == 2) {
            updateFollowStatus(tid, isFollow)
        }
    }

    /**
     * Rebinding every row picks up the current isOddsVisible(), isRankEnabled() and
     * currentLanguage(), which convert reads on each bind.
     */
    override fun refreshItems() {
        kotlin.runCatching {

            if (list.isNotEmpty()) {
                adapter.notifyItemRangeChanged(0, list.size)
            }
        }
    }

    override fun refreshScores() {
        loadScores()
    }

    /**
     * Re-renders from the cached response with no network call; it does nothing before the first
     * load.
     */
    override fun onFilterChanged() {
        balls?.let {
            renderBalls(it)
        }
    }




    /**
     * Binds one BallEntity per row and keeps ballView so follow clicks go back to the view.
     */
    class BallAdapter(val context: Context, val ballView: MatchBasketView, layoutRes:Int, list:MutableList<BallEntity>) : QuickAdapter<BallEntity>(context, layoutRes, list){
        @SuppressLint("SetTextI18n")
        override fun convert(holder: ViewHolderHelper?, item: BallEntity?) {
            holder?.let {helper->
                helper.getTextView(ViewIds.tvLeague)?.text = item?.getLeagueName(currentLanguage())
                // A null or unparsable color falls back to leagueDefault.
                helper.getTextView(ViewIds.tvLeague)?.setBackgroundColor(try{
                    Color.parseColor(item?.color)
                }catch (e:Exception){
                    ContextCompat.getColor(context, ColorIds.leagueDefault)
                })

                helper.getTextView(ViewIds.tvStartTime)?.text = TimeUtil.formatTime(item?.start_time_int ?: 0)

                val state =  item?.state ?: 0
                // States 1..49 append surplus_time and an apostrophe. Example: state 3 with
                // "05:20" gives stateText(3) + "05:20'".
                helper.getTextView(ViewIds.tvState)?.text =  MatchStateUtil.stateText(state) + if (state in 1..49)  item?.surplus_time + "'" else ""
                // State 50 and states 0/−1 use fixed colors, and every other state uses
                // stateDefault.
                helper.getTextView(ViewIds.tvState)?.setTextColor(if (item?.state==50)
                    Color.parseColor("#4A87CA")
                else
                    if (item?.state== 0 || item?.state== -1)
                        Color.parseColor("#B5B5B5")
                    else
                        ContextCompat.getColor(context, ColorIds.stateDefault))
                helper.getView(ViewIds.layoutHomeOdds)?.visibility = if (isOddsVisible()) View.VISIBLE else View.GONE

                helper.getView(ViewIds.layoutAwayOdds)?.visibility = if (isOddsVisible()) View.VISIBLE else View.GONE
                helper.getTextView(ViewIds.tvHomeName)?.text = item?.getBasketHomeName(currentLanguage())
                helper.getTextView(ViewIds.tvAwayName)?.text = item?.getBasketAwayName(currentLanguage())

                helper.getTextView(ViewIds.tvHomeRank)?.visibility = if (isRankEnabled() && !item?.home_rank.isNullOrEmpty()) View.VISIBLE else View.GONE
                helper.getTextView(ViewIds.tvHomeRank)?.text = "[" + item?.home_rank + "]"
                helper.getTextView(ViewIds.tvAwayRank)?.visibility = if (isRankEnabled() && !item?.away_rank.isNullOrEmpty()) View.VISIBLE else View.GONE
                helper.getTextView(ViewIds.tvAwayRank)?.text = "[" + item?.away_rank + "]"


                helper.getView(ViewIds.ivLive)?.visibility = if (item?.is_zb == 1 ) View.VISIBLE else View.GONE
                // Odds are compared as strings with "0". A value that sorts after "0", such as
                // "2.5", shows on the home side. One that sorts before it, such as "-3.5", shows
                // on the away side as "3.5". Null counts as "0", so neither side shows.
                helper.getTextView(ViewIds.tvHomeOdds)?.text = if ((item?.odds ?: "0")>"0") item?.odds else ""
                helper.getTextView(ViewIds.tvAwayOdds)?.text = if ((item?.odds ?: "0")<"0") item?.odds?.replace("-","") else ""
                // Blank when state is 0. Otherwise it shows difference and total, so 98–95 gives
                // 分差:3 总分:193.
                helper.getTextView(ViewIds.tvScoreSummary)?.text = if (item!=null && item.state == 0) "" else  "分差:" + ((item?.home_score ?: 0) - (item?.away_score ?: 0)) + "  总分:" + ((item?.home_score ?: 0) + (item?.away_score ?: 0))

                // Main scores are blank only for state 0.
                helper.getTextView(ViewIds.tvHomeScore)?.text = if (item!=null && item.state == 0) "" else item?.home_score.toString()
                helper.getTextView(ViewIds.tvAwayScore)?.text = if (item!=null && item.state == 0) "" else item?.away_score.toString()
                // A quarter is blank only when state is 0 and that quarter is 0. During play a 0
                // is printed.
                helper.getTextView(ViewIds.tvHomeQuarterOne)?.text = if (item!=null && item.state == 0 && item.home_one_score == 0) "" else item?.home_one_score.toString()

                helper.getTextView(ViewIds.tvHomeQuarterTwo)?.text = if (item!=null && item.state == 0 && item.home_two_score == 0) "" else item?.home_two_score.toString()
                helper.getTextView(ViewIds.tvHomeQuarterThree)?.text = if (item!=null && item.state == 0 && item.home_three_score == 0) "" else item?.home_three_score.toString()
                helper.getTextView(ViewIds.tvHomeQuarterFour)?.text = if (item!=null && item.state == 0 && item.home_four_score == 0) "" else item?.home_four_score.toString()
                // Sums the three overtime periods into one cell, which is blank only when state is
                // 0 and the sum is 0.
                helper.getTextView(ViewIds.tvHomeOvertime)?.text = if (item!=null && item.state == 0 && (item.home_overtime_one_score + item.home_overtime_two_score + item.home_overtime_three_score == 0)) "" else ((item?.home_overtime_one_score ?: 0) + (item?.home_overtime_two_score ?: 0) + (item?.home_overtime_three_score ?: 0)).toString()

                helper.getTextView(ViewIds.tvAwayQuarterOne)?.text = if (item!=null &&item.state == 0 && item.away_one_score == 0) "" else item?.away_one_score.toString()
                helper.getTextView(ViewIds.tvAwayQuarterTwo)?.text = if (item!=null &&item.state == 0 && item.away_two_score == 0) "" else item?.away_two_score.toString()
                helper.getTextView(ViewIds.tvAwayQuarterThree)?.text = if (item!=null &&item.state == 0 && item.away_three_score == 0) "" else item?.away_three_score.toString()
                helper.getTextView(ViewIds.tvAwayQuarterFour)?.text = if (item!=null&&item.state == 0 && item.away_four_score == 0) "" else item?.away_four_score.toString()
                helper.getTextView(ViewIds.tvAwayOvertime)?.text = if (item!=null&&item.state == 0 && item.away_overtime_one_score + item.away_overtime_two_score + item.away_overtime_three_score == 0) "" else ((item?.away_overtime_one_score ?: 0) + (item?.away_overtime_two_score ?: 0) + (item?.away_overtime_three_score ?: 0)).toString()

                // Hidden when the remark is null or empty, though the text is passed to
                // ExpendTextView either way.
                helper.getView(ViewIds.tvRemark)?.visibility = if (!item?.remark.isNullOrEmpty()) View.VISIBLE else View.GONE
                (helper.getView(ViewIds.tvRemark) as ExpendTextView?)?.setTvShowText(item?.remark)
                // The icon shows selected when is_follow is 1.
                helper.getView(ViewIds.ivFollow)?.isSelected = item?.is_follow == 1
                helper.getView(ViewIds.ivFollow)?.setOnClickListener {_->

                    if (LoginChecker.checkLogin(context, true) && item != null) {
                        // `item` is the entity object itself, which is updated in place, so
                        // is_follow is read at click time rather than at bind time. LoginChecker
                        // must pass first.
                        ballView.followTournament(item.tournament_id, item.is_follow )

                    }
                }

            }
        }

    }
}
