/*
 * Shows a basketball match's live text feed in a RecyclerView whose header holds team names,
 * per-period scores, shooting stats and a period selector. loadData fetches the full match
 * snapshot over HTTP, binds the header, and fills two lists: originalRes with every text item and
 * _data with the subset for the selected period, which the adapter displays. EventBus events then
 * work without a refetch: ScoreChangeEvent patches scores and stats, TvTextEvent prepends a new
 * text item, and BackgroundEvent reloads everything. The selector in the header and a pinned copy
 * above the list (basketTopUnit) are kept in step, and the pinned copy shows only once the list
 * has scrolled past the header. headView is created in initView and is read by initData and
 * initListener, so it must exist before they run.
 */
package com.ixnelin.moment.module.live

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixnelin.moment.entity.FootBallLiveData
import com.ixnelin.moment.module.match.MatchActivity
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.BasketUnitView
import com.ixnelin.moment.widget.CircleImageView
import com.ixnelin.moment.widget.ball.BallRateView
import com.ixnelin.moment.widget.ball.BasketPartScoreView
import com.ixnelin.moment.widget.match.BasketLightView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import app.common.core.R
import com.ixnelin.moment.base.AppContext
import com.ixnelin.moment.base.BaseFrag
import com.ixnelin.moment.base.adapter.QuickAdapter
import com.ixnelin.moment.base.adapter.ViewHolderHelper
import com.ixnelin.moment.callback.NetCallback
import com.ixnelin.moment.listener.LiveTabListener as AnalyseTabCallback
import com.ixnelin.moment.utils.ScreenUtils as DpUtils
import com.ixnelin.moment.event.ScoreChangeEvent
import app.common.core.event.TvTextEvent
import app.common.core.event.BackgroundEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import androidx.core.content.ContextCompat
import kotlin.math.max

class MatchBasketStatusFrag : BaseFrag(), AnalyseTabCallback {

    /**
     * 比赛id
     */
    private var tournamentId: String? = null

    /**
     * 基础数据
     */
    private var currentState = 1
    /**
     * Team ids from the last snapshot; setTvTextEvent compares each new item's text_team_id with
     * them to mark it as home, away or neither.
     */
    private var homeTeamId = 0
    private var awayTeamId = 0

    /**
     * 列表数据
     */
    private val _data by lazy { arrayListOf<FootBallLiveData.TLiveData>() }
    /**
     * Every text item in display order, unfiltered. filterByState rebuilds _data from it, so it
     * must also receive items that the current period hides.
     */
    private val originalRes by lazy { arrayListOf<FootBallLiveData.TLiveData>() }
    /**
     * List header inflated in initView and handed to the adapter; methods that may run before
     * initView check isInitialized.
     */
    private lateinit var headView: View
    private lateinit var _adapter: QuickAdapter<FootBallLiveData.TLiveData>
    /**
     * Last snapshot from loadData. ScoreChangeEvent writes single fields into it so that bindStats
     * and bindOvertimeScore can rebind whole rows; while it is null those patches change nothing.
     */
    private var footData: FootBallLiveData.FootDataBase? = null
    /**
     * Running sum of scroll dy since the last reset, e.g. scrolls of 300 then -120 leave 180;
     * filterByState sets it back to 0 after jumping to the top.
     */
    private var scrollOffset = 0
    /**
     * Header height plus 20dp. It stays 0 until the header is laid out, and 0 keeps the pinned
     * selector hidden.
     */
    private var scrollThreshold = 0f
    /**
     * Last non-zero period state seen by loadData, so a later response with state 0 keeps the
     * previous period shown.
     */
    private var lastState = 0

    /**
     * The first id is only stored; initData loads it if the view is ready by then. A later,
     * different id clears the list and reloads, and the same id again is ignored. A changed id
     * needs _adapter, so initData must have run.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun setTournamentId(tournamentId: String) {
        if (this.tournamentId == null) {
            this.tournamentId = tournamentId
        } else if (this.tournamentId != tournamentId) {
            _data.clear()
            _adapter.notifyDataSetChanged()
            this.tournamentId = tournamentId
            loadData(0)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_match_basket_status
    }

    override fun initData() {
        // Registration lasts until onDestroy, past onDestroyView, so handlers can run while the
        // view is gone; that is why they look up views through findCachedView.
        EventBus.getDefault().register(this)
        // The adapter gets _data and headView; later code changes _data and calls
        // notifyDataSetChanged.
        _adapter = MatchBasketStatusAdapter(activity, R.layout.item_match_basket_status, _data, headView)
        findCachedView<RecyclerView>(R.id.recyclerView)!!.adapter = _adapter
        // If the id only arrives after this point, setTournamentId stores it without loading,
        // because tournamentId was still null.
        if (!tournamentId.isNullOrEmpty()) {
            loadData(0)
        }
    }

    override fun initListener() {
        // Measures the header once after its first layout and then removes the listener, so later
        // layouts don't reset the threshold.
        headView.findViewById<ConstraintLayout>(R.id.clHead).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                headView.findViewById<ConstraintLayout>(R.id.clHead).viewTreeObserver.removeOnGlobalLayoutListener(this)
                val clHeight = headView.findViewById<ConstraintLayout>(R.id.clHead).height
                // For example, a 600px header on a density-3 screen gives 600 + 60 = 660px.
                scrollThreshold = clHeight.toFloat() + DpUtils.dp2px(requireContext(), 20f).toFloat()
            }
        })
        // Both selectors mirror each other: a tap on either updates the other's state and
        // refilters the list.
        headView.findViewById<BasketUnitView>(R.id.basketUnit).setChildListener(object : BasketUnitView.BasketChildListener {
            override fun onItemClick(index: Int) {
                currentState = index
                findCachedView<BasketUnitView>(R.id.basketTopUnit)!!.updateState(currentState)
                filterByState(index)
            }
        })
        findCachedView<BasketUnitView>(R.id.basketTopUnit)!!.setChildListener(object : BasketUnitView.BasketChildListener {
            override fun onItemClick(index: Int) {
                currentState = index
                headView.findViewById<BasketUnitView>(R.id.basketUnit).updateState(currentState)
                filterByState(index)
            }
        })
        findCachedView<RecyclerView>(R.id.recyclerView)!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Running total of scroll deltas, since RecyclerView gives no absolute offset
                // here.
                scrollOffset += dy

                // The threshold > 0 test keeps the pinned bar hidden until the header has been
                // measured; with a threshold of 660, an offset of 700 shows it and 500 hides it.
                if (scrollOffset >= scrollThreshold && scrollThreshold > 0) {
                    findCachedView<BasketUnitView>(R.id.basketTopUnit)!!.visibility = View.VISIBLE
                } else {
                    findCachedView<BasketUnitView>(R.id.basketTopUnit)!!.visibility = View.GONE
                }
            }
        })
    }

    override fun initView() {
        findCachedView<RecyclerView>(R.id.recyclerView)!!.layoutManager = LinearLayoutManager(activity)
        // Inflated without attaching, because the adapter places it as the list header.
        headView = LayoutInflater.from(activity).inflate(R.layout.rv_footall_status_head, findCachedView(R.id.recyclerView), false)
        headView.findViewById<BasketPartScoreView>(R.id.partScoreAll).setColor(ContextCompat.getColor(requireContext(), R.color.item_select), ContextCompat.getColor(requireContext(), R.color.item_select))
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Returns without a request when the view is gone, since MultipleLayout is then not found.
     * Otherwise it shows loading and fetches the full snapshot for tournamentId; both callbacks
     * end in an error or content state.
     */
    private fun loadData(d: Int) {
        if (findCachedView<com.ixnelin.moment.widget.MultipleLayout>(R.id.MultipleLayout) == null) {
            return
        }
        findCachedView<com.ixnelin.moment.widget.MultipleLayout>(R.id.MultipleLayout)?.showLoading()
        OkClientHelper.get(activity, "get_basketball_text?tournament_id=$tournamentId", FootBallLiveData::class.java, object : NetCallback {
            override fun error(e: Any?) {
                findCachedView<com.ixnelin.moment.widget.MultipleLayout>(R.id.MultipleLayout)?.showError()
            }

            @SuppressLint("NotifyDataSetChanged")
            override fun success(data: Any?) {
                try {
                    val result = data as FootBallLiveData

                    homeTeamId = result.data.home_team_id
                    awayTeamId = result.data.away_team_id
                    // If the server reports state 0 after a non-zero state, the previous state is
                    // kept for the time display. For example, lastState 3 and state 0 give 3, and
                    // lastState 0 and state 0 give 0.
                    val currentProcess = if (result.data.state == 0 && result.data.state != lastState) {
                        lastState
                    } else {
                        result.data.state
                    }
                    lastState = currentProcess

                    // The larger of the two first-overtime scores goes with currentProcess into
                    // setTimeData on both selectors, while updateState gets the raw server state.
                    val overtime = max(result.data.away_overtime_one_score, result.data.home_overtime_one_score)
                    headView.findViewById<BasketUnitView>(R.id.basketUnit).updateState(result.data.state)
                    findCachedView<BasketUnitView>(R.id.basketTopUnit)!!.updateState(result.data.state)
                    headView.findViewById<BasketUnitView>(R.id.basketUnit).setTimeData(currentProcess, overtime)
                    findCachedView<BasketUnitView>(R.id.basketTopUnit)!!.setTimeData(currentProcess, overtime)

                    // Each reload replaces the period the user picked with the server state.
                    currentState = result.data.state
                    footData = result.data
                    headView.findViewById<TextView>(R.id.tvHomeTitle).text = result.data.home_name_zh
                    headView.findViewById<TextView>(R.id.tvAllAway).text = result.data.away_name_zh
                    headView.findViewById<TextView>(R.id.tvAllHome).text = result.data.home_name_zh
                    headView.findViewById<TextView>(R.id.tvAwayAllTitle).text = result.data.away_name_zh
                    headView.findViewById<BasketPartScoreView>(R.id.partScoreOne).setData(result.data.home_one_score, result.data.away_one_score)
                    headView.findViewById<BasketPartScoreView>(R.id.partScoreTwo).setData(result.data.home_two_score, result.data.away_two_score)
                    headView.findViewById<BasketPartScoreView>(R.id.partScoreThree).setData(result.data.home_three_score, result.data.away_three_score)
                    headView.findViewById<BasketPartScoreView>(R.id.partScoreFour).setData(result.data.home_four_score, result.data.away_four_score)
                    // Overtime shows the sum of the three overtime periods per side, the same sum
                    // that bindOvertimeScore computes.
                    headView.findViewById<BasketPartScoreView>(R.id.etsvOverTime).setData(result.data.home_overtime_one_score + result.data.home_overtime_two_score + result.data.home_overtime_three_score, result.data.away_overtime_one_score + result.data.away_overtime_two_score + result.data.away_overtime_three_score)
                    headView.findViewById<BasketPartScoreView>(R.id.partScoreAll).setData(result.data.home_total_score, result.data.away_total_score)
                    bindStats(result.data)

                    // The list is rebuilt only when the response has text items; an empty or null
                    // tlive leaves the current list as it was.
                    if (result.data.tlive?.isNotEmpty() == true) {
                        headView.findViewById<BasketUnitView>(R.id.basketUnit).visibility = View.VISIBLE
                        originalRes.clear()
                        _data.clear()
                        // The server list is reversed in place, so _data and originalRes both hold
                        // the reverse of the server order; setTvTextEvent inserts at index 0 to
                        // match.
                        result.data.tlive.reverse()
                        // 只显示当前节次的文字直播
                        _data.addAll(result.data.tlive.asSequence().filterNot {
                            // With server state -1, only items of state 1 are kept.
                            if (result.data.state == -1) {
                                it.state != 1
                            } else {
                                // A period above 4 other than 50 keeps items of state above 4
                                // except 50, plus -1 items; for currentState 5, items 6 and -1
                                // stay while 3 and 50 are removed.
                                if (currentState > 4 && currentState != 50) {
                                    it.state <= 4 && it.state != -1 || it.state == 50
                                } else {
                                    // Otherwise only items of the current state are kept, plus -1
                                    // items when the state is 4 and state-50 items when the state
                                    // is 2.
                                    it.state != currentState && !(currentState == 4 && it.state == -1) && !(currentState == 2 && it.state == 50)
                                }
                            }
                        }.toList())
                        // originalRes keeps every item, so filterByState can later show other
                        // periods.
                        originalRes.addAll(result.data.tlive)
                        _adapter.notifyDataSetChanged()
                    }
                    // State above 0 shows the selector, state below 0 hides it only when there is
                    // no text, and state 0 leaves it as set above.
                    if (result.data.state > 0) {
                        headView.findViewById<BasketUnitView>(R.id.basketUnit).visibility = View.VISIBLE
                    } else if (result.data.state < 0) {
                        if (result.data.tlive.isNullOrEmpty()) {
                            headView.findViewById<BasketUnitView>(R.id.basketUnit).visibility = View.GONE
                        }
                    }
                } catch (e: Exception) {
                    // A response that can't be bound shows the error state, as a failed request does.
                    findCachedView<com.ixnelin.moment.widget.MultipleLayout>(R.id.MultipleLayout)?.showError()
                    return
                }
                // Content is shown only after the whole response has been bound.
                findCachedView<com.ixnelin.moment.widget.MultipleLayout>(R.id.MultipleLayout)?.showContent()
            }
        })
    }

    /**
     * Loads both logos with the application context, with a default logo as placeholder.
     */
    private fun loadTeamLogos(homeLogo: String, awayLogo: String) {
        Glide.with(AppContext.get()).load(homeLogo).apply(RequestOptions().placeholder(R.mipmap.default_team_logo)).into(headView.findViewById<CircleImageView>(R.id.cvHomeTeam))
        Glide.with(AppContext.get()).load(awayLogo).apply(RequestOptions().placeholder(R.mipmap.default_team_logo)).into(headView.findViewById<CircleImageView>(R.id.cvAwayTeam))
    }

    /**
     * Rewrites every stat view from data; it runs with the full snapshot and again after each
     * patch from ScoreChangeEvent. An empty or null sec_num is shown as "0".
     */
    private fun bindStats(data: FootBallLiveData.FootDataBase) {
        if (::headView.isInitialized) {
            val rootView = headView
            rootView.findViewById<TextView>(R.id.tvHomeThreeAllHit).text = data.home_threemin_hit.toString()
            rootView.findViewById<TextView>(R.id.tvAwayThreeAllHit).text = data.away_threemin_hit.toString()
            rootView.findViewById<BallRateView>(R.id.rvAllThird).setData(data.home_threemin_hit, data.away_threemin_hit)
            rootView.findViewById<BallRateView>(R.id.rvAllTwo).setData(data.home_two_points, data.away_two_points)
            rootView.findViewById<TextView>(R.id.tvHomeTwoAllShot).text = data.home_two_points.toString()
            rootView.findViewById<TextView>(R.id.tvAwayTwoShot).text = data.away_two_points.toString()
            rootView.findViewById<TextView>(R.id.tvHomeFoul).text = data.home_foul.toString()
            rootView.findViewById<TextView>(R.id.tvAwayFoul).text = data.away_foul.toString()
            rootView.findViewById<BallRateView>(R.id.rvAllFree).setData(data.home_punishball_hit, data.away_punishball_hit)
            rootView.findViewById<TextView>(R.id.tvAllFreeHome).text = data.home_punishball_hit.toString()
            rootView.findViewById<TextView>(R.id.tvAllFreeAway).text = data.away_punishball_hit.toString()
            rootView.findViewById<BallRateView>(R.id.rvAllShot).setData(data.home_hit_rate, data.away_hit_rate)
            rootView.findViewById<TextView>(R.id.tvAllShotHome).text = data.home_hit_rate.toString()
            rootView.findViewById<TextView>(R.id.tvAllShotAway).text = data.away_hit_rate.toString()
            rootView.findViewById<TextView>(R.id.tvHomeReboundTime).text = if (data.home_sec_num.isNullOrEmpty()) "0" else data.home_sec_num
            rootView.findViewById<TextView>(R.id.tvAwayReboundTime).text = if (data.away_sec_num.isNullOrEmpty()) "0" else data.away_sec_num
        }
    }

    /**
     * Rebinds the summed overtime score, so a patch to any one overtime period updates the total.
     */
    private fun bindOvertimeScore(data: FootBallLiveData.FootDataBase) {
        if (::headView.isInitialized) {
            headView.findViewById<BasketPartScoreView>(R.id.etsvOverTime).setData(data.home_overtime_one_score + data.home_overtime_two_score + data.home_overtime_three_score, data.away_overtime_one_score + data.away_overtime_two_score + data.away_overtime_three_score)
        }
    }

    /**
     * On return to the foreground, reloads the full snapshot, but only once the view has been
     * built.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun backToForeground(event: BackgroundEvent) {
        if (::headView.isInitialized) {
            loadData(0)
        }
    }

    //数据同步
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScoreChangeEvent(event: ScoreChangeEvent) {
        // 检查比赛ID
        if (event.tournamentId != tournamentId && tournamentId != null) {
            // Events for another match are dropped; while no id is set, every event passes.
            return
        }
        // 检查事件来源
        if ((requireActivity() is LiveActivity && event.isMatchPage) ||
            (requireActivity() is MatchActivity && !event.isMatchPage)
        ) {
            // A LiveActivity host drops match-page events and a MatchActivity host drops the
            // others, so each host acts only on events meant for it.
            return
        }
        val data = event.json
        try {
            // Per-period patches carry one side at a time and pass null for the side the event
            // lacks.
            if (data.has("home_one_score")){
                if (::headView.isInitialized) {
                    headView.findViewById<BasketPartScoreView>(R.id.partScoreOne).setData(data.getInt("home_one_score"), null)
                }
            }
            if (data.has("home_two_score")){
                if (::headView.isInitialized) {
                    headView.findViewById<BasketPartScoreView>(R.id.partScoreTwo).setData(data.getInt("home_two_score"), null)
                }
            }
            if (data.has("home_three_score")){
                if (::headView.isInitialized) {
                    headView.findViewById<BasketPartScoreView>(R.id.partScoreThree).setData(data.getInt("home_three_score"), null)
                }
            }
            if (data.has("home_four_score")){
                if (::headView.isInitialized) {
                    headView.findViewById<BasketPartScoreView>(R.id.partScoreFour).setData(data.getInt("home_four_score"), null)
                }
            }
            if (data.has("away_one_score")){
                if (::headView.isInitialized) {
                    headView.findViewById<BasketPartScoreView>(R.id.partScoreOne).setData(null,data.getInt("away_one_score"))
                }
            }
            if (data.has("away_two_score")){
                if (::headView.isInitialized) {
                    headView.findViewById<BasketPartScoreView>(R.id.partScoreTwo).setData(null,data.getInt("away_two_score"))
                }
            }
            if (data.has("away_three_score")){
                if (::headView.isInitialized) {
                    headView.findViewById<BasketPartScoreView>(R.id.partScoreThree).setData(null,data.getInt("away_three_score"))
                }
            }
            if (data.has("away_four_score")){
                if (::headView.isInitialized) {
                    headView.findViewById<BasketPartScoreView>(R.id.partScoreFour).setData(null,data.getInt("away_four_score"))
                }
            }
            // Totals are written both to footData and to the header, so a later bindStats or
            // reload starts from the patched values.
            if (data.has("home_score")) {
                footData?.home_score = data.getInt("home_score")
                if (::headView.isInitialized) {
                    headView.findViewById<BasketPartScoreView>(R.id.partScoreAll).setData(data.getInt("home_score"), null)
                }
            }
            if (data.has("away_score")) {
                footData?.away_score = data.getInt("away_score")
                if (::headView.isInitialized) {
                    headView.findViewById<BasketPartScoreView>(R.id.partScoreAll).setData(null, data.getInt("away_score"))
                }
            }
            // Overtime patches go through footData; before the first successful load it is null
            // and the overtime view stays unchanged.
            if (data.has("away_overtime_one_score")) {
                footData?.away_overtime_one_score = data.getInt("away_overtime_one_score")
                footData?.let { bindOvertimeScore(it) }
            }
            if (data.has("away_overtime_two_score")) {
                footData?.away_overtime_two_score = data.getInt("away_overtime_two_score")
                footData?.let { bindOvertimeScore(it) }
            }
            if (data.has("away_overtime_three_score")) {
                footData?.away_overtime_three_score = data.getInt("away_overtime_three_score")
                footData?.let { bindOvertimeScore(it) }
            }
            if (data.has("home_overtime_one_score")) {
                footData?.home_overtime_one_score = data.getInt("home_overtime_one_score")
                footData?.let { bindOvertimeScore(it) }
            }
            if (data.has("home_overtime_two_score")) {
                footData?.home_overtime_two_score = data.getInt("home_overtime_two_score")
                footData?.let { bindOvertimeScore(it) }
            }
            if (data.has("home_overtime_three_score")) {
                footData?.home_overtime_three_score = data.getInt("home_overtime_three_score")
                footData?.let { bindOvertimeScore(it) }
            }
            // Stat patches with the value 0 are ignored, so an event can't set a stat back to 0; a
            // home_foul of 0 leaves the shown fouls as they were.
            if (data.has("home_threemin_hit") && data.getInt("home_threemin_hit") != 0) {
                footData?.home_threemin_hit = data.getInt("home_threemin_hit")
                footData?.let { bindStats(it) }
            }
            if (data.has("away_threemin_hit") && data.getInt("away_threemin_hit") != 0) {
                footData?.away_threemin_hit = data.getInt("away_threemin_hit")
                footData?.let { bindStats(it) }
            }
            if (data.has("home_two_points") && data.getInt("home_two_points") != 0) {
                footData?.home_two_points = data.getInt("home_two_points")
                footData?.let { bindStats(it) }
            }
            if (data.has("away_two_points") && data.getInt("away_two_points") != 0) {
                footData?.away_two_points = data.getInt("away_two_points")
                footData?.let { bindStats(it) }
            }
            if (data.has("home_foul") && data.getInt("home_foul") != 0) {
                footData?.home_foul = data.getInt("home_foul")
                footData?.let { bindStats(it) }
            }
            if (data.has("away_foul") && data.getInt("away_foul") != 0) {
                footData?.away_foul = data.getInt("away_foul")
                footData?.let { bindStats(it) }
            }
            if (data.has("home_punishball") && data.getInt("home_punishball") != 0) {
                // The event key home_punishball fills the field home_punishball_hit; the away key
                // maps the same way.
                footData?.home_punishball_hit = data.getInt("home_punishball")
                footData?.let { bindStats(it) }
            }
            if (data.has("away_punishball") && data.getInt("away_punishball") != 0) {
                footData?.away_punishball_hit = data.getInt("away_punishball")
                footData?.let { bindStats(it) }
            }
            if (data.has("home_hit_rate") && data.getInt("home_hit_rate") != 0) {
                footData?.home_hit_rate = data.getInt("home_hit_rate")
                footData?.let { bindStats(it) }
            }
            if (data.has("away_hit_rate") && data.getInt("away_hit_rate") != 0) {
                footData?.away_hit_rate = data.getInt("away_hit_rate")
                footData?.let { bindStats(it) }
            }
            // Rebound counts are strings and are not filtered for zero.
            if (data.has("home_sec_num")) {
                footData?.home_sec_num = data.getString("home_sec_num")
                footData?.let { bindStats(it) }
            }
            if (data.has("away_sec_num")) {
                footData?.away_sec_num = data.getString("away_sec_num")
                footData?.let { bindStats(it) }
            }

            // Period changes are handled only when the event carries a state.
            if (!data.has("state")) {
                return
            }
            // State 1 moves currentState from 0 to 1, leaves any other value alone, and shows
            // content and the selector.
            when (val status = data.getInt("state")) {
                1 -> {
                    if (currentState == 0){
                        currentState = 1
                    }
                    findCachedView<com.ixnelin.moment.widget.MultipleLayout>(R.id.MultipleLayout)?.showContent()
                    if (::headView.isInitialized) {
                        headView.findViewById<BasketUnitView>(R.id.basketUnit).visibility = View.VISIBLE
                    }
                }

                // States 2 to 4 pass through, and 5, 6 and 7 all become 5; for example, 7 raises
                // the selectors' shown count to 5.
                2, 3, 4, 5, 6, 7 -> {
                    val state = if (status == 2) {
                        2
                    } else if (status == 3) {
                        3
                    } else if (status == 4) {
                        4
                    } else {
                        5
                    }
                    if (::headView.isInitialized) {
                        headView.findViewById<BasketUnitView>(R.id.basketUnit).increaseChildShowCount(state)
                        findCachedView<BasketUnitView>(R.id.basketTopUnit)!!.increaseChildShowCount(state)
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setTvTextEvent(event: TvTextEvent) {
        if (event.tournamentId != tournamentId && tournamentId != null) {
            return
        }
        if ((requireActivity() is LiveActivity && event.isMatchPage) ||
            (requireActivity() is MatchActivity && !event.isMatchPage)
        ) {
            return
        }
        val tvText = event.liveData
        try {
            // Without a header, the item is dropped.
            if (!::headView.isInitialized) {
                if (::headView.isInitialized && !tournamentId.isNullOrEmpty()) {
                    loadData(0)
                }
                return
            }
            // Marks the item 1 for home, 2 for away and 0 otherwise; the adapter picks the row's
            // light color from this.
            tvText.is_home = if (tvText.text_team_id == homeTeamId) {
                1
            } else if (tvText.text_team_id == awayTeamId) {
                2
            } else {
                0
            }

            // The item is added to originalRes before the adapter check, so a later filterByState
            // still includes it even when it is not shown now.
            originalRes.add(0, tvText)
            if (!::_adapter.isInitialized || findCachedView<View>(R.id.recyclerView) == null) {
                return
            }
            // 处理状态更新
            if (tvText.state < 50 && tvText.state > headView.findViewById<BasketUnitView>(R.id.basketUnit).childShowCount) {
                // A state below 50 that is above the selectors' current count extends both; with
                // childShowCount 2 and state 3, both selectors go to 3.
                headView.findViewById<BasketUnitView>(R.id.basketUnit).increaseChildShowCount(tvText.state)
                findCachedView<BasketUnitView>(R.id.basketTopUnit)!!.increaseChildShowCount(tvText.state)
            }
            // 判断是否显示文本
            val shouldDisplay = currentState == tvText.state || 
                               (((currentState > 4 && tvText.state > 4 && tvText.state != 50) || (currentState >= 4 && tvText.state == -1)) ||
                               (tvText.state == 50 && currentState == 2))
            // The item is shown if its state matches the period, if both are above 4 and it is not
            // 50, if it is -1 and the period is 4 or more, or if it is 50 and the period is 2.
            // With period 4, a -1 item is shown and a 5 item is not.
            if (shouldDisplay) {
                // Inserted at the top to keep the order used by loadData.
                _data.add(0, tvText)
                _adapter.notifyDataSetChanged()
            }
        } catch (e: java.lang.Exception) {

        }
    }

    override fun onPageSelected(index: Int) {
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun filterByState(state: Int) {
        val processedList = originalRes.filter { item ->
            // 判断是否显示文本
            val shouldDisplay = if (state > 4) {
                (item.state > 4 || item.state == -1) && item.state != 50
            } else {
                item.state == state ||
                        (state == 4 && item.state == -1) ||
                        (state == 2 && item.state == 50)
            }
            shouldDisplay
        }
        // Jumping to the top invalidates the running scrollOffset, so it is reset and the pinned
        // bar is hidden to match.
        findCachedView<RecyclerView>(R.id.recyclerView)!!.scrollToPosition(0)
        scrollOffset = 0
        findCachedView<BasketUnitView>(R.id.basketTopUnit)!!.visibility = View.GONE

        _data.clear()
        _data.addAll(processedList)
        _adapter.notifyDataSetChanged()
    }


    /**
     * Binds one text row: clock, running score, text, and a light whose color depends on is_home.
     */
    class MatchBasketStatusAdapter(
        activity: FragmentActivity?,
        layoutId: Int,
        datas: ArrayList<FootBallLiveData.TLiveData>,
        headView: View
    ) :
        QuickAdapter<FootBallLiveData.TLiveData>(activity, layoutId, datas,headView) {
        @SuppressLint("SetTextI18n")
        override fun convert(helper: ViewHolderHelper, item: FootBallLiveData.TLiveData) {

            helper.getTextView(R.id.etvTime).text = item.last_time
            // Score as home-away, e.g. 45-38.
            helper.getTextView(R.id.etvScore).text = "${item.home_score}-${item.away_score}"
            helper.getTextView(R.id.tvAllShot).text = item.content

            (helper.getView(R.id.vLight) as BasketLightView).setInternalColor(when (item.is_home) {
                1 -> Color.parseColor("#6879E7")
                2 -> Color.parseColor("#FF6B56")
                else -> Color.parseColor("#D9D9D9")
            })
        }
    }

    //清空fragment中的view
    override fun clearViews() {
        // Drops cached views so that they are looked up again in the next view hierarchy.
        viewCache.clear()
    }

    /**
     * Views cached by id. It must be cleared whenever the fragment's view is destroyed, or lookups
     * would return views from the old hierarchy.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Returns null without caching when the fragment has no view or the id is not found, because
     * the return inside the lambda leaves the function before getOrPut stores anything. The cast
     * is unchecked, so the caller's T must match the view's class.
     */
    fun <T : View> findCachedView(id: Int): T? {
        return viewCache.getOrPut(id) {
            view?.findViewById<View>(id) ?: return null
        } as T
    }
    /**
     * Clears the cache together with the view, so a recreated view is looked up again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

}
