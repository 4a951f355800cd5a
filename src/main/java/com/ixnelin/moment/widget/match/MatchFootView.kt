/*
 * Shows one day's football matches in a tabbed, pull-to-refresh list and keeps the rows current
 * from listener callbacks. Each tab is built from a matchDates entry. Selecting a tab sets day and
 * fetches football_score_list. The full result is cached in matches, and showBallList copies the
 * entries that pass currentFilter into listItems, grouped by state. The score, time, live and
 * follow callbacks change BallEntity objects found in matches, then rebind the matching row. This
 * works because listItems holds those same objects. Follow taps in a row go through Adapter to
 * requestFollow, whose answer updates is_follow and is posted on EventBus.
 */
package com.ixnelin.moment.widget.match

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.jpush.android.api.JPushInterface
import com.ixnelin.moment.R
import com.ixnelin.moment.base.AppContext as BaseApp
import com.ixnelin.moment.base.adapter.SimpleAdapter
import com.ixnelin.moment.base.adapter.ViewHolderHelper
import com.ixnelin.moment.cache.FollowTagCache
import com.ixnelin.moment.callback.NetCallback
import com.ixnelin.moment.entity.BaseResData
import com.ixnelin.moment.entity.score.BallEntity
import com.ixnelin.moment.entity.score.BallScoreData
import com.ixnelin.moment.event.FollowEvent as FollowChangeEvent
import com.ixnelin.moment.module.match.FilterType
import com.ixnelin.moment.module.match.MatchActivity
import com.ixnelin.moment.module.match.currentFilter
import com.ixnelin.moment.module.match.currentLanguage
import com.ixnelin.moment.module.match.diyLeagueIds
import com.ixnelin.moment.module.match.isCardVisible
import com.ixnelin.moment.module.match.isInvalidClick
import com.ixnelin.moment.module.match.matchDates
import com.ixnelin.moment.module.match.saveDay
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.socket.listener.MatchSocketListener
import com.ixnelin.moment.module.user.login.LoginChecker
import com.ixnelin.moment.util.MatchStateUtils
import com.ixnelin.moment.utils.TimeUtils
import com.ixnelin.moment.widget.ExpendTextView
import com.ixnelin.moment.widget.MultipleLayout
import com.google.android.material.tabs.TabLayout
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.startActivity
import org.json.JSONArray
import org.json.JSONObject

/**
 * The view must be created with an Activity context, because loadMatches and requestFollow cast
 * context to Activity and would throw a ClassCastException otherwise.
 */
class MatchFootView : ConstraintLayout, MatchSocketListener {
    /**
     * Last unfiltered list from the server, null until the first load returns data. The socket
     * callbacks search here, and onFilterChanged rebuilds listItems from it without a new request.
     */
    private var matches: List<BallEntity>? = null
    /**
     * Rows the adapter shows. It is a filtered, regrouped selection of matches that holds the same
     * BallEntity references, so a field changed through matches appears once its row is rebound.
     */
    private val listItems by lazy {
        mutableListOf<BallEntity>()
    }
    /**
     * Sent as the day query parameter. It stays empty until setupTabs or a tab selection copies it
     * from matchDates.
     */
    private var day = ""

    private var adapter:SimpleAdapter<BallEntity>
    constructor(context: Context) : this(context,null)
    constructor(context: Context,  attributeSet: AttributeSet?):super(context,attributeSet){
        // The layout must be inflated before any findViewById below. setupTabs runs before
        // loadMatches so the first request uses the default tab's day.
        LayoutInflater.from(context).inflate(R.layout.match_foot_list_view,this)
        // Tabs are added here before the tab listener is attached, so preselecting index 3 does
        // not trigger a load; the explicit loadMatches call below does the first fetch.
        setupTabs()
        adapter = Adapter(context, this,R.layout.foot_list_item,listItems)
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.listView).adapter = adapter
        findViewById<ImageView>(R.id.filter).isSelected = false
        // Each tap flips the icon's selected state, sets currentFilter from the new state and
        // re-filters the cached matches through onFilterChanged, without fetching.
        findViewById<ImageView>(R.id.filter).setOnClickListener {
            findViewById<ImageView>(R.id.filter).isSelected = !it.isSelected
            currentFilter = if(!findViewById<ImageView>(R.id.filter).isSelected)
                FilterType.Hot
            else FilterType.All
            findViewById<TextView>(R.id.chooseButton).text = if(findViewById<ImageView>(R.id.filter).isSelected) "热门" else "全部"
            onFilterChanged()
        }
        // pos indexes listItems, the list the adapter displays, so the tournament_id belongs to
        // the tapped row.
        adapter.setOnItemClickListener {
                _,pos ->
            context.startActivity<MatchActivity>("type" to "1","id" to listItems[pos].tournament_id.toString())
        }
        loadMatches()
        findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.listRefresh).setOnRefreshListener {
            loadMatches()
        }
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            // The date comes from the tab's position, or 3 when tab is null. The filter resets to
            // Hot with its icon unselected, then the list reloads. If the position lies outside
            // matchDates, the exception is swallowed and the previous day is requested again.
            // Nothing happens while matchDates is empty.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if(matchDates.isNotEmpty()){
                    try{
                        day = matchDates[tab?.position?:3].day
                        saveDay = day
                    }catch (e:Exception){}
                    findViewById<ImageView>(R.id.filter).isSelected = false
                    findViewById<TextView>(R.id.chooseButton).text = "全部"
                    currentFilter = FilterType.Hot
                    loadMatches()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })
    }

    private fun loadMatches() {
        // Both callbacks stop the swipe spinner and show content. On failure listItems keeps
        // whatever rows it already had.
        findViewById<MultipleLayout>(R.id.multipleStatusView)?.showLoading()
        OkClientHelper.get(context as Activity, "football_score_list?day=$day",
            BallScoreData::class.java,object :
                NetCallback {
                override fun onFailure(error: Any?) {
                    findViewById<SwipeRefreshLayout>(R.id.listRefresh).isRefreshing = false
                    findViewById<MultipleLayout>(R.id.multipleStatusView).showContent()
                }

                override fun onSuccess(result: Any?) {
                    findViewById<SwipeRefreshLayout>(R.id.listRefresh).isRefreshing = false
                    val ballScoreData = result as BallScoreData
                    // A null data field leaves matches and listItems untouched. Otherwise matches
                    // is cleared and then set again inside showBallList.
                    ballScoreData.data?.let {
                        matches = null
                        showBallList(it)
                    }
                    findViewById<MultipleLayout>(R.id.multipleStatusView).showContent()
                }

            })
    }


    /**
     * Rebuilds listItems from balls in three groups: state > 0, then state == 0, then state < 0. Each
     * group is sorted by ascending match_time_int, so with times 200 and 100 the comparator gives
     * 100 - 200 = -100 and the 100 match comes first. Filtering is the same in each pass: Hot
     * keeps level 1, Diy keeps leagues in diyLeagueIds, anything else keeps all.
     */
    @SuppressLint("NotifyDataSetChanged")
    @Synchronized
    private fun showBallList(balls: List<BallEntity>){
        // @Synchronized makes concurrent calls on this instance run one at a time. Clearing and
        // notifying first lets the adapter drop every old row before the three groups are
        // appended.
        listItems.clear()
        adapter.notifyDataSetChanged()
        matches = balls
        // The three filter passes run over this copy of the references rather than the caller's
        // list.
        val list:List<BallEntity> = ArrayList(balls)
        listItems.addAll(list.filter { team->
            when (currentFilter) {
                FilterType.Hot -> team.level == 1
                FilterType.Diy -> diyLeagueIds.contains(team.league_id)
                else -> {
                    true
                }
            }
        }.filter {
            it.state>0
        }.sortedWith { o1, o2 ->
            //只比较对阵时间越早的排越前面
            o1!!.match_time_int - o2!!.match_time_int
        })
        listItems.addAll(list.filter { team->
            when (currentFilter) {
                FilterType.Hot -> team.level == 1
                FilterType.Diy -> diyLeagueIds.contains(team.league_id)
                else -> {
                    true
                }
            }
        }.filter {
            it.state==0
        }.sortedWith { o1, o2 ->
            //只比较对阵时间越早的排越前面
            o1!!.match_time_int - o2!!.match_time_int
        })
        listItems.addAll(list.filter { team->
            when (currentFilter) {
                FilterType.Hot -> team.level == 1
                FilterType.Diy -> diyLeagueIds.contains(team.league_id)
                else -> {
                    true
                }
            }
        }.filter {
            it.state<0
        }.sortedWith { o1, o2 ->
            //只比较对阵时间越早的排越前面
            o1!!.match_time_int - o2!!.match_time_int
        })
        // A single notify follows all three additions, so every row is rebound once.
        adapter.notifyDataSetChanged()

        // emptyView shows whenever nothing passes the filter, including when the server sent an
        // empty list.
        if(listItems.isEmpty()){
            findViewById<View>(R.id.emptyView).visibility = View.VISIBLE
        }else{
            findViewById<View>(R.id.emptyView).visibility = View.GONE
        }
    }


    /**
     * Rebuilds one tab per matchDates entry, labelled with its date, and preselects index 3. With
     * five dates, tabs 0 to 4 appear, the fourth is selected, and day comes from matchDates[3].
     * With four or fewer dates, matchDates[3] throws; the exception is swallowed and day keeps its
     * value. When called from onDatesChanged, the listener is already attached, so preselecting
     * index 3 also runs onTabSelected.
     */
    private fun setupTabs(){
        findViewById<TabLayout>(R.id.tabLayout).removeAllTabs()
        for((i,_) in matchDates.withIndex()){
            findViewById<TabLayout>(R.id.tabLayout).addTab( findViewById<TabLayout>(R.id.tabLayout).newTab().setText(
                matchDates[i].date), i==3)
        }
        if(matchDates.isNotEmpty()){
            try{
                day = matchDates[3].day
                saveDay = day
            }catch (e:Exception){}
        }
    }

    /**
     * No action for this list; onToggleChanged below is likewise empty.
     */
    override fun onPageChanged(i: Int) {

    }

    /**
     * Tabs are rebuilt first so that day matches the new dates before the reload.
     */
    override fun onDatesChanged() {
        setupTabs()
        loadMatches()
    }

    /**
     * For each entry that carries on_time, the entity with the same tournament_id gets the new
     * on_time. Entries without on_time are skipped, and the whole array is ignored while matches
     * is null. The refresh is posted to the view's message queue. An entity missing from listItems
     * gives index -1, which refreshItem ignores.
     */
    override fun onTimeChanged(json: JSONArray) {
        for(i in 0 until json.length()){
            val obj = json.getJSONObject(i)
            val id = obj.getLong("tournament_id")
            if(!obj.has("on_time"))
                continue
            val items = matches?:continue
            val item = items.find { ball-> ball.tournament_id==id }
            item?.run{
                this.on_time = obj.getString("on_time")
                post{
                    refreshItem(listItems.indexOf(item))
                }
            }
        }

    }

    /**
     * Only genre 1 changes apply to this list; all other genres return at once.
     */
    override fun onFollowChanged(tournamentId: Long, genre: Int, isFollow: Int) {
        if(genre!=1)return
        setFollowState(tournamentId,isFollow)
    }

    /**
     * Acts only while tab 3 is selected. A null matches ends the method, and ids not in matches
     * are skipped. Any exception, such as a missing tournament_id, silently drops the rest of the
     * array.
     */
    override fun onScoreChanged(json: JSONArray) {
        try{
            if(findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition == 3){
                for(i in 0 until json.length()){
                    val res = json.getJSONObject(i)
                    val itemId = res.getLong("tournament_id")
                    val items = matches?:return
                    val itemData = items.find { data-> data.tournament_id==itemId}?:continue
                    var changed = false
                    // Each key that is present overwrites its field and marks the row changed. The
                    // red-card keys also set ballInTeam: 0 for the home key and 1 for the away
                    // key, the same values the goal keys use below.
                    if(res.has("home_red")){
                        itemData.home_red = res.getInt("home_red")
                        itemData.ballInTeam = 0
                        changed = true
                    }
                    if(res.has("home_yellow")){
                        itemData.home_yellow = res.getInt("home_yellow")
                        changed = true
                    }
                    if(res.has("away_yellow")){
                        itemData.away_yellow = res.getInt("away_yellow")
                        changed = true
                    }
                    if(res.has("away_red")){
                        itemData.away_red = res.getInt("away_red")
                        itemData.ballInTeam = 1
                        changed = true
                    }
                    if(res.has("home_corner")){
                        itemData.home_corner = res.getInt("home_corner")
                        changed = true
                    }
                    if(res.has("away_corner")){
                        itemData.away_corner = res.getInt("away_corner")
                        changed = true
                    }
                    if(res.has("home_score_up")){
                        itemData.home_score_up = res.getInt("home_score_up")
                        changed = true
                    }
                    if(res.has("away_score_up")){
                        itemData.away_score_up = res.getInt("away_score_up")
                        changed = true
                    }
                    // A goal stamps ballEnterTime with the current time and schedules a rebind 10
                    // s later. The adapter selects ballInTime while ballEnterTime + 10000 exceeds
                    // now. For a goal at 50,000 ms the marker stays on until 60,000 ms, and the
                    // delayed rebind at about that time turns it off.
                    if(res.has("home_score")){
                        itemData.home_score = res.getInt("home_score")
                        itemData.ballEnterTime = System.currentTimeMillis()
                        itemData.ballInTeam = 0
                        onEntityChanged(0,itemData)
                        changed = true
                    }

                    if(res.has("away_score")){
                        itemData.ballEnterTime = System.currentTimeMillis()
                        itemData.away_score = res.getInt("away_score")
                        itemData.ballInTeam = 1
                        onEntityChanged(0,itemData)
                        changed = true
                    }

                    if(res.has("explain")) {
                        val explain = res.getString("explain")
                        if (!explain.isNullOrEmpty()) {
                            itemData.explain = explain
                            changed = true
                        }
                    }
                    // A move from state >= 0 to state < 0 shifts the entity into another group in
                    // showBallList, so a full rebuild is posted instead of a single-row refresh.
                    // For any other new state, the state is stored and the row refreshes only if
                    // another key changed it. When state is absent, the row is always refreshed.
                    if(res.has("state")){
                        if(itemData.state>=0&&res.getInt("state")<0){
                            itemData.state = res.getInt("state")
                            changed = false
                            post {
                                showBallList(matches?:return@post)
                            }
                        }
                        itemData.state = res.getInt("state")
                    }else{
                        changed = true
                    }
                    if (changed){
                        post{
                            refreshItem(listItems.indexOf(itemData))
                        }
                    }
                }
            }
        }catch (e:Exception){}
    }

    /**
     * Logging in reloads the list from the server. Logging out clears is_follow on every cached
     * entity and rebinds the rows.
     */
    override fun onLoginChanged(isLogin: Boolean) {
        if(isLogin)loadMatches()
        else matches?.forEach {
            it.is_follow = 0
            adapter.notifyItemRangeChanged(0,listItems.size)
        }
    }

    override fun onToggleChanged(isAll: Boolean) {

    }

    /**
     * Rebinds every row without changing any data; exceptions are swallowed.
     */
    override fun refreshItems() {
        try{
            if(listItems.isNotEmpty()){
                adapter.notifyItemRangeChanged(0,listItems.size)
            }
        }catch (e:Exception){}
    }

    /**
     * Acts only while tab 3 is selected, and only raises is_zb. A stored value of 1 is never
     * changed, and a payload without is_zb is ignored. A stored 0 with an incoming 1 makes
     * gameCommentParent visible. The refresh here runs directly rather than being posted.
     */
    override fun onLiveChanged(data: JSONObject, tag: String) {
        try{
            if(findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition == 3){
                val itemId = data.getLong("id")
                val items = matches?:return
                val itemData = items.find { data-> data.tournament_id==itemId}?:return
                if(itemData.is_zb==1)return
                if(!data.has("is_zb"))return
                itemData.is_zb = data.getInt("is_zb")
                refreshItem(listItems.indexOf(itemData))
            }
        }catch (e:Exception){}
    }

    override fun onFilterChanged() {
        // Does nothing before the first successful load, because matches is still null.
        showBallList(matches?:return)
    }

    override fun reload() {
        loadMatches()
    }


    private fun onEntityChanged(state:Int, ballEntity: BallEntity){
        // Only state 0 schedules a refresh, and both callers in this class pass 0.
        when(state){
            0->{scheduleRefresh(ballEntity)}
        }
    }


    private fun refreshItem(index: Int){
        // The index is -1 when the entity has been filtered out of listItems; such calls and
        // out-of-range indexes are ignored.
        if(index!=-1&&index<listItems.size)
            adapter.notifyItemChanged(index)
    }


    /**
     * isFollow is the current state, and the request sends its inverse. The tag "p_1_<id>" in
     * FollowTagCache blocks a second request for the same match while one is pending, and is
     * removed when the answer comes. After a successful follow of a match with state >= 0 it is
     * also added as a push tag.
     */
    private fun requestFollow(tournamentId:Long,isFollow: Int,state:Int) {
        // This check runs before any tag or loading state is touched, so a rejected tap leaves
        // nothing to undo.
        if (isInvalidClick) {
            Toast.makeText(context, "无效操作", Toast.LENGTH_SHORT).show()
            return
        }
        if (FollowTagCache.tags().contains("p_1_$tournamentId")) {
            Toast.makeText(context, "操作太频繁,请稍后重试", Toast.LENGTH_SHORT).show()
            return
        }
        // The tag is added before the request and removed in every callback path, which lets the
        // next tap for this match through once an answer arrives.
        FollowTagCache.tags().add("p_1_$tournamentId")
        findViewById<MultipleLayout>(R.id.multipleStatusView)?.showLoading()
        OkClientHelper.post(context as Activity, "set_match_follow", FormBody.Builder()
            .add("tournament_id", tournamentId.toString())
            .add("genre", "1")
            .add("is_follow", if (isFollow == 1) "0" else "1").build(),
            BaseResData::class.java, object : NetCallback {
                @SuppressLint("WrongConstant")
                override fun onSuccess(result: Any?) {
                    val res = result as BaseResData
                    findViewById<MultipleLayout>(R.id.multipleStatusView)?.showContent()
                    if (res.code == 200) {
                        // isFollow is the state before the tap, so 0 here means the match has just
                        // been followed.
                        if (isFollow == 0) {
                            if(state>=0) {
                                JPushInterface.addTags(BaseApp.context(), 65327, setOf("p_1_$tournamentId"))
                            }
                        } else {
                            JPushInterface.deleteTags(BaseApp.context(), 4082, setOf("p_1_$tournamentId"))
                        }
                        FollowTagCache.tags().remove("p_1_$tournamentId")
                        // The row is set to the inverted state, and the change is broadcast with
                        // genre 1 and source "foot".
                        setFollowState(tournamentId,if(isFollow==0) 1 else 0)
                        EventBus.getDefault().post(FollowChangeEvent(tournamentId,1,if(isFollow==0) 1 else 0,"foot"))
                    } else {
                        FollowTagCache.tags().remove("p_1_$tournamentId")
                        Toast.makeText(context, res.msg, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onFailure(error: Any?) {
                    FollowTagCache.tags().remove("p_1_$tournamentId")
                    findViewById<MultipleLayout>(R.id.multipleStatusView)?.showContent()
                }
            })
    }

    private fun setFollowState(tournamentId: Long,isFollow: Int){
        try{
            // Only entities currently in listItems are found. Because they are shared with
            // matches, the cached list sees the same is_follow value.
            val item = listItems.find { it.tournament_id==tournamentId }?:return
            item.is_follow = isFollow
            refreshItem(listItems.indexOf(item))
        }catch (e:Exception){}
    }

    private fun scheduleRefresh(bean: BallEntity){
        // The 10000 ms delay equals the adapter's 10 * 1000 window for the ballInTime marker.
        postDelayed({
            refreshItem(listItems.indexOf(bean))
        },10000)
    }

    /**
     * Keeps a reference to the outer view so follow taps can reach its private requestFollow,
     * which Kotlin lets a nested class call.
     */
    class Adapter(private val context: Context, private val view: MatchFootView,layoutRes:Int, listItems: List<BallEntity>?):SimpleAdapter<BallEntity>(context,layoutRes,listItems)  {

        /**
         * Each field read goes through f?., so a null entity leaves text empty or shows "null"
         * rather than throwing. followClicked receives the holder and entity when the follow
         * button is tapped.
         */
        fun bindItemFootData(h: ViewHolderHelper?, f: BallEntity?, followClicked:(ViewHolderHelper?,BallEntity?)->Unit) {
            h?.getTextView(R.id.leagueName)?.text = f?.getLeagueName(currentLanguage)
            h?.getTextView(R.id.leagueName)?.run{
                // Any string that parseColor rejects, including null, falls back to
                // league_default.
                val color = try{
                    Color.parseColor(f?.color)
                }catch (e:Exception){
                    ContextCompat.getColor(this@Adapter.context, R.color.league_default)
                }
                backgroundColor = color
            }
            h?.getView(R.id.ballInTime)?.isSelected = (f?.ballEnterTime?:0) + 10 * 1000 > System.currentTimeMillis()
            h?.getTextView(R.id.homebaseTeam)?.text = f?.getHomeName(currentLanguage)
            h?.getTextView(R.id.guestTeam)?.text = f?.getAwayName(currentLanguage)

            h?.getView(R.id.followButton)?.isSelected = f?.is_follow == 1
            h?.getTextView(R.id.matchTime)?.text = TimeUtils.formatMatchTime(f?.match_time_int?:0)
            // States 1 and 3 show on_time followed by a minute mark, so on_time "23" becomes
            // "23'", and one particular on_time value is shown as 46'. Other states show
            // MatchStateUtils text.
            h?.getTextView(R.id.matchStatus)?.text =  if ((f?.state==1 || f?.state==3)) if(f?.on_time=="中场") "46\'" else"${f?.on_time}\'" else MatchStateUtils.getStateText(f?.state?:0)
            h?.run {
                getTextView(R.id.matchStatus)?.run{
                    // State 2 and -12 to -14 use the half colour; 0 and -11 use the idle colour;
                    // every other state, including -10, uses the default colour.
                    setTextColor(when(f?.state) {
                        2, -12, -13, -14
                        -> ContextCompat.getColor(this@Adapter.context, R.color.match_half)
                        0, -11-> ContextCompat.getColor(this@Adapter.context, R.color.match_idle)
                        else -> ContextCompat.getColor(this@Adapter.context, R.color.match_default)
                    })
                }
            }
            h?.run {
                getTextView(R.id.score)?.run{
                    // State 2 gets the half colour, 0 and -10 to -14 the idle colour, -1 the
                    // default colour, and every other state, such as 1 or 3, the live colour.
                    backgroundColor = when(f?.state) {
                        2-> ContextCompat.getColor(this@Adapter.context, R.color.match_half)
                        0, -10,-11 ,
                        -12,
                        -13,
                        -14
                        -> ContextCompat.getColor(this@Adapter.context, R.color.match_idle)
                        -1
                        -> ContextCompat.getColor(this@Adapter.context, R.color.match_default)
                        else -> ContextCompat.getColor(this@Adapter.context, R.color.match_live)
                    }
                }
            }
            // Shows "VS" for state 0 and anything below -1. State -1 with a 2–1 result shows
            // "2:1", while state -10 shows "VS".
            h?.getTextView(R.id.score)?.text = if (f?.state == 0||(f?.state?:0)<-1) "VS" else "${f?.home_score}:${f?.away_score}"
            h?.getTextView(R.id.matchStatus)?.typeface = if (f?.state==0) Typeface.DEFAULT else Typeface.DEFAULT_BOLD
            h?.getTextView(R.id.odds)?.text = f?.odds?:""

            h?.getTextView(R.id.homeTime)?.text =  "(${f?.home_score_up}:${f?.away_score_up})"
            h?.getTextView(R.id.score_corner)?.text =  "${f?.home_corner}-${f?.away_corner}"

            h?.getView(R.id.gameCommentParent)?.visibility = if(f?.is_zb?:0==1) View.VISIBLE else View.GONE

            // A card badge appears only when isCardVisible is set and its count is above 0; a null
            // count counts as 0.
            h?.getView(R.id.homeRedCard)?.visibility = if( (isCardVisible)&&(f?.home_red?:0>0)) View.VISIBLE else View.GONE
            h?.getView(R.id.homeYellowCard)?.visibility = if( (isCardVisible)&&(f?.home_yellow?:0>0)) View.VISIBLE else View.GONE
            h?.getView(R.id.guestYellowCard)?.visibility = if( (isCardVisible)&&(f?.away_yellow?:0>0)) View.VISIBLE else View.GONE
            h?.getView(R.id.guestRedCard)?.visibility = if( (isCardVisible)&&(f?.away_red?:0>0)) View.VISIBLE else View.GONE
            h?.getTextView(R.id.homeRedCard)?.text = f?.home_red?.toString()
            h?.getTextView(R.id.homeYellowCard)?.text = f?.home_yellow?.toString()
            h?.getTextView(R.id.guestYellowCard)?.text = f?.away_yellow?.toString()
            h?.getTextView(R.id.guestRedCard)?.text = f?.away_red?.toString()

            // The comment view is hidden when explain is null or empty.
            h?.getView(R.id.gameCommentView)?.visibility = if(f?.explain.isNullOrEmpty()) View.GONE else View.VISIBLE
            (h?.getView(R.id.gameCommentView) as ExpendTextView?)?.run {
                setTvShowText(f?.explain)
            }
            h?.getView(R.id.followButton)?.setOnClickListener{
                followClicked.invoke(h,f)
            }
        }

        override fun bind(h: ViewHolderHelper?, t: BallEntity?) {
            h?.let {
                // A follow tap needs LoginChecker.check to pass. A null state is sent as 0, so it
                // counts as state >= 0 when requestFollow decides whether to add the push tag.
                bindItemFootData(h,t){
                    _,tb->
                    if(LoginChecker.check(context, true)){
                        tb?.run {
                            view.requestFollow(tournament_id,tb.is_follow,tb.state?:0)
                        }
                    }
                }
            }

        }

    }

}
