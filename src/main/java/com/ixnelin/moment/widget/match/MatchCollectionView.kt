/*
 * Shows the user's followed matches for one of two genres in a RecyclerView and keeps the rows
 * current from socket pushes. reloadList fetches get_match_follow_list for the selected genre,
 * sorts the result into running, not-started and finished groups, and refills the list the adapter
 * shows; the first successful load also fetches the genre=2 count once. The listener callbacks
 * edit the matching BallEntity objects in place, then post a row refresh or a full resort to the
 * view's queue. Unfollow requests are guarded by a pending tag, and the two per-genre counts drive
 * the badge and a CountEvent posted on EventBus.
 */
package com.ixnelin.moment.widget.match

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.jpush.android.api.JPushInterface

import com.ixnelin.moment.R
import com.ixnelin.moment.base.AppContext
import com.ixnelin.moment.base.adapter.BaseAdapter
import com.ixnelin.moment.base.adapter.ViewHolderHelper
import com.ixnelin.moment.cache.FollowTagCache as PendingRequests
import com.ixnelin.moment.callback.NetCallback
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.score.BallEntity
import com.ixnelin.moment.entity.score.BallScoreData
import com.ixnelin.moment.event.CountEvent
import com.ixnelin.moment.event.FollowEvent
import com.ixnelin.moment.socket.listener.MatchSocketListener as BallListener
import com.ixnelin.moment.module.match.MatchActivity
import com.ixnelin.moment.module.match.isOperationInvalid
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.module.user.login.checkLogin
import com.ixnelin.moment.widget.MultipleLayout

import okhttp3.FormBody

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.json.JSONArray
import org.json.JSONObject

class MatchCollectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs), BallListener {

    /**
     * Selected genre, sent as genre= in the list request: 1 is the list that football pushes
     * update, 2 the one that basketball score and odds pushes update.
     */
    private var matchType = 1
    /**
     * Follow counts per genre; set from a finished load, changed by one on unfollow or follow
     * events, and shown by updateCounts.
     */
    private var footballCount = 0
    private var basketCount = 0
    /**
     * Set once the genre=2 count has been requested, so getBasketCount runs once per login;
     * cleared on logout.
     */
    private var basketLoaded = false
    /**
     * The rows in display order; every push handler finds its entity here by tournament_id and
     * refreshes by its index.
     */
    private val list by lazy { mutableListOf<BallEntity>() }
    private var adapter: BaseAdapter<BallEntity>

    init {
        LayoutInflater.from(context).inflate(R.layout.ms_message_collection_list_fragment, this)
        findViewById<FrameLayout>(R.id.bar).visibility = GONE
        findViewById<TextView>(R.id.create_channel_btn).visibility = GONE
        findViewById<TextView>(R.id.info).text = "暂未关注赛事"
        // The adapter is built over this same list, so the view changes the list first and then
        // sends the matching notify call.
        adapter = BallAdapter(context, this, list)
        findViewById<RecyclerView>(R.id.message_collection_list).adapter = adapter
        findViewById<ImageView>(R.id.search_button).setImageResource(R.drawable.ic_filter_red)
        findViewById<ImageView>(R.id.search_button).setOnClickListener { it.isSelected = !it.isSelected }
        // A tap flips the filter icon's selected state, switches between genre 1 and 2, and
        // reloads the list for the new genre.
        findViewById<ImageView>(R.id.search_button).setOnClickListener {
            findViewById<ImageView>(R.id.search_button).isSelected = !it.isSelected
            matchType = if (findViewById<ImageView>(R.id.search_button).isSelected) 2 else 1
            reloadList()
        }
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { reloadList() }

        // Nothing is loaded until the user is logged in; onLoginStateChanged loads later.
        if (context.checkLogin()) {
            reloadList()
        }
    }

    // region 赛事管理

    @SuppressLint("NotifyDataSetChanged")
    fun reloadList() {
        // The rows are cleared and the adapter told at once, so old rows of the other genre don't
        // stay while the request runs.
        list.clear()
        adapter.notifyDataSetChanged()
        findViewById<MultipleLayout>(R.id.multipleLayout).showLoading()
        // The genre is captured at request time so onSuccess can tell whether the selection
        // changed while it waited.
        val genre = matchType
        // The context is cast to Activity, so this view must be hosted in an Activity or this
        // throws ClassCastException.
        OkClientHelper.get((context as Activity), "get_match_follow_list?genre=$genre", BallScoreData::class.java, object : NetCallback {
            override fun onSuccess(result: Any?) {
                // An answer for the genre switched away from meanwhile is dropped, and an earlier
                // answer of this genre that filled the list is replaced.
                if (genre != matchType) return
                list.clear()
                adapter.notifyDataSetChanged()
                val data = result as BallScoreData
                // The count of the other genre is fetched only once
                if (!basketLoaded) {
                    basketLoaded = true
                    getBasketCount()
                }
                if (data.code == 200) {
                    // A null or empty data array goes to the run branch and shows the empty-info
                    // layout.
                    data.data?.takeIf { it.isNotEmpty() }?.let {
                        // Each entity is tagged with the shown genre, which the adapter later
                        // passes to unfollow and to the detail screen.
                        list.addAll(sortList(it).onEach { ent ->
                            ent.type = matchType
                        })
                        // The list was cleared above, so every item is inserted from position 0.
                        adapter.notifyItemRangeInserted(0, list.size)
                        findViewById<View>(R.id.infoLayout).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                    } ?: run {
                        findViewById<View>(R.id.infoLayout).visibility = View.VISIBLE
                    }
                } else {
                    // On a non-200 code only the message is shown; the list stays empty, so the
                    // count below becomes 0 for this genre.
                    Toast.makeText(AppContext.get(), data.msg, Toast.LENGTH_SHORT).show()
                }
                // The count of the shown genre is taken from the list just filled, e.g. 7 sorted
                // matches give a count of 7.
                if (matchType == 1) {
                    footballCount = list.size
                } else {
                    basketCount = list.size
                }
                updateCounts()
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                findViewById<MultipleLayout>(R.id.multipleLayout).showContent()
            }

            // On failure the list stays cleared and the counts are unchanged; only the refresh
            // spinner and loading state are reset.
            override fun onFailure(error: Any?) {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                findViewById<MultipleLayout>(R.id.multipleLayout).showContent()
            }
        })
    }

    private fun getBasketCount() {
        // Always asks for genre=2, whatever genre is shown, and only sets basketCount.
        OkClientHelper.get((context as Activity), "get_match_follow_list?genre=2", BallScoreData::class.java, object : NetCallback {
            override fun onSuccess(result: Any?) {
                val data = result as BallScoreData
                if (data.code == 200) {
                    // A null data array counts as 0; a non-200 code leaves basketCount as it was,
                    // but the badge is still updated.
                    basketCount = data.data?.size ?: 0
                }
                updateCounts()
            }

            override fun onFailure(error: Any?) {}
        })
    }

    fun unfollow(tournamentId: Long, type: Int) {
        // Precondition checked first; when isOperationInvalid is true nothing is sent and a toast
        // is shown.
        if (isOperationInvalid()) {
            Toast.makeText(context, "无效操作", Toast.LENGTH_SHORT).show()
            return
        }
        // The "p_1_<id>" tag marks an unfollow in flight for that tournament. It is added before
        // the request and removed when the answer comes.
        if (PendingRequests.getTags().contains("p_1_$tournamentId")) {
            Toast.makeText(context, "操作太频繁,请稍后重试", Toast.LENGTH_SHORT).show()
            return
        }
        PendingRequests.getTags().add("p_1_$tournamentId")
        // Safe-call because findViewById returns null if the view was not inflated.
        findViewById<MultipleLayout>(R.id.multipleLayout)?.showLoading()
        OkClientHelper.post((context as Activity), "set_match_follow", FormBody.Builder()
            .add("tournament_id", tournamentId.toString())
            .add("genre", type.toString())
            .add("is_follow", "0")
            .build(),
            BaseResData::class.java,
            object : NetCallback {
                override fun onSuccess(result: Any?) {
                    val data = result as BaseResData
                    // The pending tag is removed before the code is checked, so success, error
                    // code and failure all free the tournament for a new try.
                    PendingRequests.getTags().remove("p_1_$tournamentId")
                    findViewById<MultipleLayout>(R.id.multipleLayout)?.showContent()
                    if (data.code == 200) {
                        // On success the matching push tag is dropped, the row is removed, and a
                        // FollowEvent with flag 0 and the shown genre tells other screens.
                        JPushInterface.deleteTags(AppContext.get(), 4082, setOf("p_1_$tournamentId"))
                        removeByTournamentId(tournamentId)
                        EventBus.getDefault().post(FollowEvent(tournamentId, matchType, 0, "attention"))
                    } else {
                        Toast.makeText(context, data.msg, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onFailure(error: Any?) {
                    PendingRequests.getTags().remove("p_1_$tournamentId")
                    findViewById<MultipleLayout>(R.id.multipleLayout)?.showContent()
                }
            })
    }

    private fun removeByTournamentId(tournamentId: Long) {
        try {
            // Unknown ids return without change, so an unfollow event for a match not in the list
            // is ignored.
            val ball = list.firstOrNull { it.tournament_id == tournamentId } ?: return
            // The index is read before removal, since notifyItemRemoved needs the position the row
            // held.
            val index = list.indexOf(ball)
            list.remove(ball)
            adapter.notifyItemRemoved(index)
            if (list.isEmpty()) {
                findViewById<View>(R.id.infoLayout).visibility = View.VISIBLE
            }
            // Only the shown genre's count drops, e.g. football count 5 becomes 4 when a row
            // leaves the football list.
            if (matchType == 1) {
                footballCount--
            } else {
                basketCount--
            }
            updateCounts()
        } catch (e: Exception) {
        }
    }

    // endregion 赛事管理

    override fun onDataRefresh() {
        // Rebinds every row in place without changing order or size.
        try {
            if (list.isNotEmpty()) {
                adapter.notifyItemRangeChanged(0, list.size)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * flag 1 means followed and 0 unfollowed. For the shown genre the list is edited or reloaded;
     * for the other genre only its count moves, e.g. showing football and a basketball follow
     * arrives, basketCount 3 becomes 4.
     */
    override fun onFollowChanged(tournamentId: Long, type: Int, flag: Int) {
        if (matchType == type) {
            when (flag) {
                0 -> removeByTournamentId(tournamentId)
                1 -> reloadList()
            }
        } else {
            if (matchType == 1) {
                if (flag == 1) basketCount++ else basketCount--
            } else {
                if (flag == 1) footballCount++ else footballCount--
            }
            updateCounts()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun updateFootballScore(list: JSONArray) {
        try {
            // Football pushes are ignored while genre 2 is shown or no rows exist.
            if (matchType != 1 || this.list.isEmpty()) {
                return
            }
            for (index in 0 until list.length()) {
                val json = list.getJSONObject(index)
                val identifier = json.getLong("tournament_id")
                // Entries for matches not in the list are skipped; entries without tournament_id
                // throw and end the whole batch through the catch below.
                val ball = this.list.firstOrNull { it.tournament_id == identifier } ?: continue
                var isRefresh = false
                if (json.has("home_red")) {
                    ball.home_red = json.getInt("home_red")
                    isRefresh = true
                }
                if (json.has("home_yellow")) {
                    ball.home_yellow = json.getInt("home_yellow")
                    isRefresh = true
                }
                if (json.has("away_yellow")) {
                    ball.away_yellow = json.getInt("away_yellow")
                    isRefresh = true
                }
                if (json.has("away_red")) {
                    ball.away_red = json.getInt("away_red")
                    isRefresh = true
                }
                if (json.has("home_corner")) {
                    ball.home_corner = json.getInt("home_corner")
                    isRefresh = true
                }
                if (json.has("away_corner")) {
                    ball.away_corner = json.getInt("away_corner")
                    isRefresh = true
                }
                if (json.has("home_score_up")) {
                    ball.home_score_up = json.getInt("home_score_up")
                    isRefresh = true
                }
                if (json.has("away_score_up")) {
                    ball.away_score_up = json.getInt("away_score_up")
                    isRefresh = true
                }
                // A score change stamps ballEnterTime and schedules a second row refresh 10
                // seconds later, besides the immediate one.
                if (json.has("home_score")) {
                    ball.home_score = json.getInt("home_score")
                    ball.ballEnterTime = System.currentTimeMillis()
                    refreshBallDelayed(ball)
                    isRefresh = true
                }
                if (json.has("away_score")) {
                    ball.ballEnterTime = System.currentTimeMillis()
                    ball.away_score = json.getInt("away_score")
                    refreshBallDelayed(ball)
                    isRefresh = true
                }
                if (json.has("explain")) {
                    val explain = json.getString("explain")
                    if (!explain.isNullOrEmpty()) {
                        ball.explain = explain
                        isRefresh = true
                    }
                }
                // Moving from a state of 0 or more to a negative one marks the end; only -1
                // triggers a full resort, and the single-row refresh is dropped. E.g. state 2 then
                // -1: resort posted, no row refresh; state 2 then -3: state stored, neither is
                // posted.
                if (json.has("state")) {
                    if (ball.state >= 0 && json.getInt("state") < 0) {
                        ball.state = json.getInt("state")
                        if (ball.state == -1) {
                            post { resortAndNotifyAfterStart() }
                        }
                        isRefresh = false
                    }
                    ball.state = json.getInt("state")
                } else {
                    isRefresh = true
                }
                // post queues the refresh on the view's message queue, so the adapter is notified
                // on the UI thread after this loop.
                if (isRefresh) {
                    post { refreshBallAfterState(ball) }
                }
            }
        } catch (e: Exception) {
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun updateBasketScore(list: JSONArray) {
        try {
            // Basketball pushes are ignored while genre 1 is shown or no rows exist.
            if (matchType != 2 || this.list.isEmpty()) {
                return
            }
            for (index in 0 until list.length()) {
                val json = list.getJSONObject(index)
                val identifier = json.getLong("tournament_id")
                val ball = this.list.firstOrNull { it.tournament_id == identifier } ?: continue
                var isRefresh = false
                if (json.has("surplus_time")) {
                    ball.surplus_time = json.getString("surplus_time")
                    isRefresh = true
                }
                if (json.has("home_score")) {
                    ball.home_score = json.getInt("home_score")
                    isRefresh = true
                }
                if (json.has("away_score")) {
                    ball.away_score = json.getInt("away_score")
                    isRefresh = true
                }
                if (json.has("home_one_score")) {
                    ball.home_one_score = json.getInt("home_one_score")
                    isRefresh = true
                }
                if (json.has("away_one_score")) {
                    ball.away_one_score = json.getInt("away_one_score")
                    isRefresh = true
                }
                if (json.has("home_two_score")) {
                    ball.home_two_score = json.getInt("home_two_score")
                    isRefresh = true
                }
                if (json.has("away_two_score")) {
                    ball.away_two_score = json.getInt("away_two_score")
                    isRefresh = true
                }
                if (json.has("home_three_score")) {
                    ball.home_three_score = json.getInt("home_three_score")
                    isRefresh = true
                }
                if (json.has("home_four_score")) {
                    ball.home_four_score = json.getInt("home_four_score")
                    isRefresh = true
                }
                if (json.has("away_four_score")) {
                    ball.away_four_score = json.getInt("away_four_score")
                    isRefresh = true
                }
                if (json.has("away_three_score")) {
                    ball.away_three_score = json.getInt("away_three_score")
                    isRefresh = true
                }
                if (json.has("home_overtime_one_score")) {
                    ball.home_overtime_one_score = json.getInt("home_overtime_one_score")
                    isRefresh = true
                }
                if (json.has("away_overtime_one_score")) {
                    ball.away_overtime_one_score = json.getInt("away_overtime_one_score")
                    isRefresh = true
                }
                if (json.has("home_overtime_two_score")) {
                    ball.home_overtime_two_score = json.getInt("home_overtime_two_score")
                    isRefresh = true
                }
                if (json.has("away_overtime_two_score")) {
                    ball.away_overtime_two_score = json.getInt("away_overtime_two_score")
                    isRefresh = true
                }
                if (json.has("home_overtime_three_score")) {
                    ball.home_overtime_three_score = json.getInt("home_overtime_three_score")
                    isRefresh = true
                }
                if (json.has("away_overtime_three_score")) {
                    ball.away_overtime_three_score = json.getInt("away_overtime_three_score")
                    isRefresh = true
                }
                if (json.has("remark")) {
                    ball.remark = json.getString("remark")
                    isRefresh = true
                }
                // Same end-of-match rule as for football: a first negative state resorts the list
                // on -1 and skips the single-row refresh.
                if (json.has("state")) {
                    if (ball.state >= 0 && json.getInt("state") < 0) {
                        ball.state = json.getInt("state")
                        if (ball.state == -1) {
                            post { resortAndNotifyAfterEnd() }
                        }
                        isRefresh = false
                    }
                    ball.state = json.getInt("state")
                } else {
                    isRefresh = true
                }
                if (isRefresh) {
                    post { refreshBallAfterScore(ball) }
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun onPageChanged(identifier: Int) {
    }

    override fun updateZbStatus(json: JSONObject, genre: String) {
        try {
            // The genre arrives as a string, so it is compared with "1" or "2"; note this push
            // carries the match id under "id".
            if (genre != matchType.toString() || list.isEmpty()) {
                return
            }
            val identifier = json.getLong("id")
            val ball = list.firstOrNull { it.tournament_id == identifier } ?: return
            // is_zb is only taken while the stored value is not 1, so once it is 1 later pushes
            // don't change it.
            if (ball.is_zb != 1 && json.has("is_zb")) {
                ball.is_zb = json.getInt("is_zb")
                refreshItemAt(list.indexOf(ball))
            }
        } catch (_: Exception) {
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onLoginStateChanged(isLogin: Boolean) {
        if (isLogin) {
            reloadList()
        } else {
            // Clearing the flag makes the next login fetch the genre=2 count again.
            basketLoaded = false
            list.clear()
            adapter.notifyDataSetChanged()
        }
    }

    override fun updateOnTime(list: JSONArray) {
        // Only the genre 1 list takes on_time pushes; entries without on_time are skipped before
        // any lookup.
        if (matchType != 1 || this.list.isEmpty()) {
            return
        }
        for (index in 0 until list.length()) {
            val json = list.getJSONObject(index)
            val identifier = json.getLong("tournament_id")
            if (!json.has("on_time")) {
                continue
            }
            val ball = this.list.firstOrNull { it.tournament_id == identifier } ?: continue
            ball.on_time = json.getString("on_time")
            post { refreshBallAfterOnTime(ball) }
        }
    }

    override fun updateOdds(list: JSONArray) {
        try {
            // Odds pushes only apply to the genre 2 list.
            if (matchType != 2 || this.list.isEmpty()) {
                return
            }
            for (index in 0 until list.length()) {
                val json = list.getJSONObject(index)
                val identifier = json.getLong("tournament_id")
                val ball = this.list.firstOrNull { it.tournament_id == identifier } ?: continue
                if (json.has("odds")) {
                    ball.odds = json.getString("odds")
                    post { refreshBallAfterOdds(ball) }
                }
            }
        } catch (_: Exception) {
        }
    }

    fun refreshItemAt(index: Int) {
        // Guards against -1 from indexOf when the entity has left the list, e.g. after an unfollow
        // or reload.
        if (index >= 0 && index < list.size) {
            adapter.notifyItemChanged(index)
        }
    }

    private fun updateCounts() {
        // The badge shows only the shown genre's count and hides at 0 or below, while CountEvent
        // carries both counts summed, e.g. 4 football and 3 basketball post 7.
        if (matchType == 1) {
            findViewById<TextView>(R.id.weixin_icon_unread).visibility = if (footballCount > 0) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.weixin_icon_unread).text = footballCount.toString()
        } else {
            findViewById<TextView>(R.id.weixin_icon_unread).visibility = if (basketCount > 0) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.weixin_icon_unread).text = basketCount.toString()
        }
        EventBus.getDefault().post(CountEvent(footballCount + basketCount))
    }

    // region common

    fun refreshBallDelayed(ball: BallEntity) {
        // Looks the entity up again after 10 seconds, so a row that has moved meanwhile is still
        // found and one removed is skipped.
        postDelayed({ refreshBallAfterTime(ball) }, 10000)
    }

    fun refreshBallAfterOdds(ball: BallEntity) {
        refreshItemAt(list.indexOf(ball))
    }

    fun refreshBallAfterState(ball: BallEntity) {
        refreshItemAt(list.indexOf(ball))
    }

    fun refreshBallAfterScore(ball: BallEntity) {
        refreshItemAt(list.indexOf(ball))
    }

    fun refreshBallAfterTime(ball: BallEntity) {
        refreshItemAt(list.indexOf(ball))
    }

    fun refreshBallAfterOnTime(ball: BallEntity) {
        refreshItemAt(list.indexOf(ball))
    }

    /**
     * Binds the unfollow button and the row tap for each BallEntity, calling back into the owning
     * view.
     */
    private class BallAdapter(
        private val context: Context,
        private val view: MatchCollectionView,
        list: MutableList<BallEntity>
    ) : BaseAdapter<BallEntity>(context, list) {

        override fun convert(helper: ViewHolderHelper, data: BallEntity?) {
            helper.getView(R.id.item_concern_cancel).setOnClickListener { onUnfollowClick(view, data, it) }
            helper.itemView.setOnClickListener { openMatchDetail(context, data, it) }
        }

        private companion object {
            /**
             * Unfollows with the genre stored on the entity during the load.
             */
            private fun onUnfollowClick(view: MatchCollectionView, data: BallEntity?, v: View) = view.unfollow(data!!.tournament_id, data.type)

            /**
             * Opens MatchActivity with the genre and tournament id as string extras; any exception
             * from the start is swallowed.
             */
            private fun openMatchDetail(context: Context, data: BallEntity?, v: View) = try {
                context.startActivity<MatchActivity>("type" to data?.type.toString(), "id" to data?.tournament_id.toString())
            } catch (_: Exception) {
            }

        }

    }

    // endregion common

    // Running matches first, then not started, then finished; each by match time
    private fun sortList(list: List<BallEntity>): List<BallEntity> {
        // States above 0, equal to 0 and below 0 make the three groups; a postponed or cancelled
        // match (a state below -1) goes with the finished ones.
        val running = list.filter { it.state > 0 }.sortedWith { a, b -> compareRunningByTime(a, b) }
        // Each group is ordered by match_time_int ascending.
        val notStarted = list.filter { it.state == 0 }.sortedWith { a, b -> compareNotStartedByTime(a, b) }
        val finished = list.filter { it.state < 0 }.sortedWith { a, b -> compareFinishedByTime(a, b) }
        // E.g. states 2, 0, -1, 5, -3 become running 2 and 5, then 0, then -1 and -3, each group
        // in time order.
        return running + notStarted + finished
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun resortAndNotifyAfterStart() {
        // The sorted result is built before clear, so the list is refilled from a separate list.
        val sorted = sortList(list.asSequence().toList())
        list.clear()
        list.addAll(sorted)
        adapter.notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun resortAndNotifyAfterEnd() {
        val sorted = sortList(list.asSequence().toList())
        list.clear()
        list.addAll(sorted)
        adapter.notifyDataSetChanged()
    }

    /**
     * Negative when a starts earlier, e.g. 1000 and 1500 give -500 so a comes first; the two
     * functions below order the same way.
     */
    private fun compareRunningByTime(a: BallEntity, b: BallEntity) = a.match_time_int - b.match_time_int

    private fun compareNotStartedByTime(a: BallEntity, b: BallEntity) = a.match_time_int - b.match_time_int

    private fun compareFinishedByTime(a: BallEntity, b: BallEntity) = a.match_time_int - b.match_time_int

}
