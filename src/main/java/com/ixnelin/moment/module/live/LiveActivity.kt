package com.ixnelin.moment.module.live

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ixnelin.moment.R
import com.ixnelin.moment.base.AppConfig
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.SuperStatusActivity
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.dialog.FloatPermissionDialog
import com.ixnelin.moment.entity.live.LiveDetailsData
import com.ixnelin.moment.entity.live.TVUser
import com.ixnelin.moment.entity.socket.SocketScoreBean
import com.ixnelin.moment.event.FriendEvent
import com.ixnelin.moment.event.LoginEvent
import com.ixnelin.moment.event.MatchEvent
import com.ixnelin.moment.event.MsgEvent
import com.ixnelin.moment.event.NetEvent
import com.ixnelin.moment.event.OfflineEvent
import com.ixnelin.moment.event.RevokeEvent
import com.ixnelin.moment.event.RoomMsgEvent as RoomEvent
import com.ixnelin.moment.event.ScoreChangeEvent
import com.ixnelin.moment.event.ScoreEvent
import com.ixnelin.moment.extension.needsOverlayPermission
import com.ixnelin.moment.helper.UrlHelper
import com.ixnelin.moment.module.chat.showFloatVideo
import com.ixnelin.moment.module.live.connection.MatchDataConnection
import com.ixnelin.moment.module.user.login.checkLogin
import com.ixnelin.moment.module.user.login.hasLogin
import com.ixnelin.moment.server.RoomServer
import com.ixnelin.moment.manager.UrlChecker
import com.ixnelin.moment.utils.NetUtil
import com.ixnelin.moment.utils.ObjectCache
import com.ixnelin.moment.utils.Prefs as PrefsUtil
import com.ixnelin.moment.utils.screen.CastCallback
import com.ixnelin.moment.utils.screen.ScreenDevicePresenter
import com.ixnelin.moment.view.keyboard.KeyboardManager
import com.ixnelin.moment.widget.DanmakuVideoPlayer
import com.ixnelin.moment.widget.PagerSlidingWithBg
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.zalverio.conversation.entity.user.ExtUserBean
import com.alibaba.fastjson.JSON
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer
import java.util.regex.Pattern
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager

class LiveActivity : SuperStatusActivity(), LiveView, LiveStateView {
    override fun onDetailRefreshed(data: LiveDetailsData) {
        data.data?.let {
            chatFrag.setChatUser(
                getChatImId(it.detail),
                getChatIsFriend(it.detail),
                it.detail.face
            )
            // Same rule as showLiveDetail: no private-chat page while watching one's own stream.
            if (it.detail.uid == currentUser?.uid && frags.contains(
                    chatFrag
                )
            ) {
                frags.remove(chatFrag)
                init()
            }
        }
    }
    
    override fun onError(message: String?) {}
    
    private fun showLiveDetail(data: LiveDetailsData) {
        data.data?.let {
            playUrl = UrlHelper.format(it.detail?.url)
            screenUrl = UrlHelper.format(it.detail?.screen_url)
            screenUrlM3u8 = UrlHelper.format(it.detail?.screen_url_m3u8)
            androidScreenUrl = UrlHelper.format(it.detail?.screen_url_for_android)
            // tvUser may be absent when the screen was not opened with one. roomid is only filled
            // in if it is not already set.
            if (tvUser == null) {
                tvUser = TVUser().apply { member_id = it.detail.member_id }
            }
            if (tvUser?.roomid == null) {
                tvUser?.roomid = it.detail?.room_id
            }
            
            // Only when the intent carried neither id nor type, as on the loadByMember path. After
            // this both are set, so later details skip the block.
            if (matchId == null && sportType == null) {
                if (it.detail.is_live == 1 && it.detail.tournament_id != null && SportTypes.getTypes()
                        .contains(
                            it.detail.type
                        ) && sportType == null && matchId == null
                ) {
                    matchId = it.detail.tournament_id
                    sportType = it.detail.type
                    if (sportType == "1" || sportType == "2") {
                        match = if (sportType == "1") MatchFootStatusFrag()
                        else MatchBasketStatusFrag()
                        frags.add(1, match)
                        (match as MatchFrag).setTournamentId(matchId ?: "")
                    }
                    if (!frags.contains(statsFrag) && !AppConfig.isChatHidden() && !AppConfig.isDataHidden()) {
                        // Stats goes right after anchorInfo: index 3 when a match page sits at 1
                        // (chatRoom, match, anchorInfo), otherwise 2. Analysis follows it at 4 or
                        // 3.
                        frags.add(if (sportType == "1" || sportType == "2") 3 else 2, statsFrag)
                    }
                    if (!frags.contains(analysisFrag) && !AppConfig.isChatHidden() && !AppConfig.isDataHidden()) {
                        frags.add(
                            if (sportType == "1" || sportType == "2") 4 else 3,
                            analysisFrag
                        )
                        analysisFrag.setMatch(
                            sportType,
                            matchId
                        )
                    }
                    statsFrag.setMatch(sportType, matchId)
                    titles = TabTitles.create(this, sportType)
                    matchConnection = MatchDataConnection(
                        this,
                        sportType,
                        matchId
                    )
                } else {
                    matchId = it.detail.tournament_id
                    sportType = it.detail.type
                    titles = TabTitles.create(this, sportType)
                }
                init()
            }
            // showFloatVideo is given tvUser, so the floating window uses the latest URL.
            tvUser?.url = playUrl
            chatImId = getChatImId(it.detail)
            liveState = it.detail.state
            wsRoomId = it.detail.ws_room_id
            // The room is joined on every detail load. switchAnchor and onDestroy leave it.
            RoomServer.getInstance().joinRoom(wsRoomId)
            try {
                // A null URL is matched as an empty string, which never matches, so it goes to the
                // cover branch.
                if (Pattern.compile(videoUrlPattern).matcher((playUrl) ?: "")
                        .find() && !casting
                ) {
                    gsyVideoOption.setUrl(playUrl)
                        .setCacheWithPlay(false)
                        .setVideoTitle("").build(findCachedView(R.id.video_player) as DanmakuVideoPlayer)
                    (findCachedView(R.id.video_player) as DanmakuVideoPlayer).startPlayLogic()
                    (findCachedView(R.id.rl_cover) as RelativeLayout).visibility = View.GONE
                } else if (!casting) {
                    (findCachedView(R.id.video_player) as DanmakuVideoPlayer).onVideoReset()
                    try {
                        // start_time_int is in seconds, so it is compared with the current epoch
                        // seconds. More than 1200 s (20 min) before the start with state 0 shows
                        // the not-live cover. For example, a start at 10000 checked at 8700 gives
                        // 8800 > 8700, so not live.
                        if (it.detail.start_time_int - 1200 > System.currentTimeMillis() / 1000
                            && it.detail.state == 0
                        ) {
                            (findCachedView(R.id.iv_cover) as ImageView).setImageResource(R.mipmap.no_live_background)
                        } else if (it.detail.is_live == 0) {
                            (findCachedView(R.id.iv_cover) as ImageView).setImageResource(R.mipmap.live_offline_background)
                        } else {
                            (findCachedView(R.id.iv_cover) as ImageView).setImageResource(R.mipmap.wifi_ic)
                        }
                    } catch (e: Exception) {
                        (findCachedView(R.id.iv_cover) as ImageView).setImageResource(R.mipmap.wifi_ic)
                    }
                    (findCachedView(R.id.rl_cover) as RelativeLayout).visibility = View.VISIBLE
                } else {
                    // castState 2 means the ScreenDevicePresenter target and 1 means a Cast
                    // session. The new stream goes to whichever one is active.
                    if (castState == 2) {
                        getScreenDevice().startPlay(screenUrl, screenUrlM3u8)
                    } else if (castState == 1) {
                        loadRemoteMedia(androidScreenUrl)
                    }
                    // While casting, the local player only gets the new URL and is not started.
                    gsyVideoOption.setUrl(playUrl)
                        .setCacheWithPlay(false)
                        .setVideoTitle("").build(findCachedView(R.id.video_player) as DanmakuVideoPlayer)
                }
            } catch (e: Exception) {
            }
            // A closed stream (state -1) overrides whichever cover was chosen above.
            if (it.detail.state == -1) {
                (findCachedView(R.id.rl_cover) as RelativeLayout).visibility =
                    View.VISIBLE
                (findCachedView(R.id.iv_cover) as ImageView).setImageResource(R.mipmap.live_closed_background)
            }
            chatRoomFrag.bindRoom(
                it.detail.ws_room_id,
                it.detail.uid,
                it.detail.nickname,
                it.detail.roomid,
                it.detail
            )
            analysisFrag.setAnalysisUrl(it.detail.analysis_url)
            chatFrag.setChatUser(getChatImId(it.detail), getChatIsFriend(it.detail), it.detail.face)
            if (this::match.isInitialized) {
                (match as MatchFrag).setTournamentId(matchId ?: "")
            }
            anchorInfoFrag.setDetail(it.detail)
            // On one's own stream the private-chat page is removed. Otherwise it is added back
            // once, unless chat is hidden.
            if (it.detail.uid == currentUser?.uid) {
                frags.remove(chatFrag)
                init()
            } else {
                if (!frags.contains(chatFrag) && !AppConfig.isChatHidden()) {
                    frags.add(chatFrag)
                    init()
                }
                // Unread counts are shown only when is-friend equals 1. Any other value clears the
                // badge.
                if (getChatIsFriend(it.detail) != 1) {
                    (findCachedView(R.id.tab_layout) as PagerSlidingWithBg).setUnreadCount(
                        getChatTabIndex(),
                        0
                    )
                } else {
                    refreshUnreadCount(getChatImId(it.detail))
                }
            }
            // 标记当前正在播放的主播
            it.more?.let { more ->
                tvUser?.let { user ->
                    more.firstOrNull { item -> item.member_id == user.member_id }?.isPlaying = true
                }
            }
            leagueListFrag.setData(it.more, it.detail)
        }
    }
    
    
    /**
     * 返回
     */
    private fun finishDirectly() {
        forceFinish = true
        finish()
    }
    
    private val chatRoomFrag = ChatRoomFrag()
    private val anchorInfoFrag = AnchorInfoFrag()
    private val leagueListFrag = LeagueListFrag()
    private val chatFrag = ChatFrag()
    private val statsFrag = StatsFrag()
    private val analysisFrag = AnalysisFrag()
    /**
     * chatRoomFrag must stay at index 0 and anchorInfoFrag at index 1. The fixed insert positions
     * below and getChatTabIndex count on this order.
     */
    private val frags: ArrayList<Fragment> = arrayListOf(chatRoomFrag, anchorInfoFrag)
    private val screenDevice: Lazy<ScreenDevicePresenter> = lazy { ScreenDevicePresenter(this) }
    private var wsRoomId: String? = null
    /**
     * Sent as a header with every play request through setMapHeadData.
     */
    private var headers: HashMap<String, String> = hashMapOf(
        "referer" to "https://live-android.example"
    )
    private lateinit var gsyVideoOption: GSYVideoOptionBuilder
    private var playing: Boolean = false
    /**
     * Searched with find(), so a hit anywhere in the URL counts.
     */
    private val videoUrlPattern: String = "(.mp4|.flv|avi|rm|rmvb|wmv|.m3u8|rtmp:)"
    private var networkAvailable: Boolean = true
    private var matchConnection: MatchDataConnection? = null
    
    private lateinit var match: Fragment
    private var castState: Int = 0
    private var castContext: CastContext? = null
    private var sessionListener: SessionManagerListener<CastSession>? = null
    private var sessionManager: SessionManager? = null
    private var castSession: CastSession? = null
    private var castStateListener: CastStateListener? = null
    private var forceFinish: Boolean = false
    
    private var orientationUtils: OrientationUtils? = null
    private lateinit var manager: KeyboardManager
    
    /**
     * 私聊页所在的位置
     */
    private fun getChatTabIndex(): Int {
        // Hard-coded index of the private-chat tab, which must match the order built into frags
        // with chat as the last page. Football (1) or basketball (2) with data shown gives
        // chatRoom, match, anchorInfo, stats, analysis, leagueList, chat, so 6. Types 8 to 11 have
        // no match page, so 5. Types 1 or 2 with data hidden give 4, everything else 3.
        return if ((sportType == "1" || sportType == "2") && !AppConfig.isDataHidden()) 6
        else if ((sportType == "8" || sportType == "9" || sportType == "10" || sportType == "11") && !AppConfig.isDataHidden()) 5
        else if (sportType == "1" || sportType == "2") 4 else 3
    }
    
    /**
     * An authorized stream talks to uid_authorized instead of uid. Any exception falls back to
     * uid.
     */
    fun getChatImId(detail: LiveDetailsData.LiveDetailsBean): String {
        return try {
            if (detail.is_authorized == "1") detail.uid_authorized else detail.uid
        } catch (e: Exception) {
            detail.uid
        }
    }
    
    private fun getVideoPlayer(): GSYVideoPlayer? {
        return (findCachedView(R.id.video_player) as DanmakuVideoPlayer).fullWindowPlayer
            ?: (findCachedView(R.id.video_player) as DanmakuVideoPlayer)
    }
    
    /**
     * Same choice as getChatImId, for the friend flag.
     */
    private fun getChatIsFriend(detail: LiveDetailsData.LiveDetailsBean): Int {
        return try {
            if (detail.is_authorized == "1") detail.is_friend_authorized else detail.is_friend
        } catch (e: Exception) {
            detail.is_friend
        }
    }
    
    private var matchId: String? = null
    private var sportType: String? = null
    private var tvUser: TVUser? = null
    private var liveState: Int = 0
    private var pendingPage: Int = 0
    private var currentUser: ExtUserBean? = null
    private var playUrl: String? = null
    private var casting: Boolean = false
    private var titles: Array<String?>? = null
    private var chatImId: String? = null
    override fun onLiveDetail(data: LiveDetailsData) {
        showLiveDetail(data)
    }
    
    /**
     * Lets a replaced match page go from frags and from the FragmentManager: the pager's fragment tags
     * come from the class name, so a kept one would be attached again in place of its successor.
     */
    private fun dropMatch() {
        frags.remove(match)
        supportFragmentManager.beginTransaction().remove(match).commitNowAllowingStateLoss()
    }
    
    private fun getLivePresenter(): LiveDetailPresenter {
        return presenter.value
    }
    
    override fun onMatchSwitched(
        data: LiveDetailsData,
        id: String?,
        type: String?
    ) {
        // Only acts when the new detail reports state -1. Any other result leaves the tabs and
        // connection as they are.
        if (data.data?.detail?.state == -1) {
            matchId = id
            sportType = type
            titles = TabTitles.create(this, type)
            if (SportTypes.getTypes().contains(sportType)) {
                if (sportType == "1" || sportType == "2") {
                    // The existing match page is reused while its kind matches the sport, and
                    // replaced when football and basketball swap.
                    if (!this::match.isInitialized) {
                        match = if (sportType == "1") MatchFootStatusFrag()
                        else MatchBasketStatusFrag()
                    } else {
                        if ((sportType == "1" && match !is MatchFootStatusFrag) || (sportType == "2" && match !is MatchBasketStatusFrag)) {
                            dropMatch()
                            match = if (sportType == "1") MatchFootStatusFrag()
                            else MatchBasketStatusFrag()
                        }
                    }
                    if (!frags.contains(match)) {
                        // A new page is given its match before its view is built, as on entering.
                        (match as MatchFrag).setTournamentId(matchId ?: "")
                        frags.add(1, match)
                        init()
                    }
                } else {
                    if (this::match.isInitialized && frags.contains(
                            match
                        )
                    ) {
                        frags.remove(match)
                    }
                }
                if (!frags.contains(statsFrag) && !AppConfig.isChatHidden() && !AppConfig.isDataHidden()) {
                    // Inserted by lookup, not fixed index, so the position stays right whether or
                    // not a match page is present.
                    val lastIndex = frags.indexOf(anchorInfoFrag) + 1
                    frags.add(lastIndex, statsFrag)
                }
                if (!frags.contains(analysisFrag) && !AppConfig.isChatHidden() && !AppConfig.isDataHidden()) {
                    val lastIndex = frags.indexOf(statsFrag) + 1
                    frags.add(lastIndex, analysisFrag)
                }
                statsFrag.setMatch(sportType, matchId, true)
                analysisFrag.setMatch(sportType, matchId, true)
                init()
                // The old connection is released before a new one is made for the new match.
                matchConnection?.release(false)
                matchConnection = MatchDataConnection(
                    this,
                    sportType,
                    matchId
                )
            } else {
                if (this::match.isInitialized) {
                    frags.remove(match)
                }
                if (frags.contains(analysisFrag)) {
                    frags.remove(analysisFrag)
                }
                if (frags.contains(statsFrag)) {
                    frags.remove(statsFrag)
                }
                init()
            }
            getLivePresenter().loadDetail(
                sportType,
                matchId,
                tvUser?.member_id
            )
        }
    }
    
    private fun getScreenDevice(): ScreenDevicePresenter {
        return screenDevice.value
    }
    
    /**
     * check if overlay permission enabled
     *
     * @return boolean
     */
    private fun hasOverlayPermission(context: Context): Boolean {
        return if (needsOverlayPermission()) Settings.canDrawOverlays(context)
        else true
    }
    
    override fun toChatPage() {
        if (!checkLogin(true)) {
            return
        }
        (findCachedView(R.id.view_pager) as ViewPager).setCurrentItem(getChatTabIndex(), false)
    }
    
    private val presenter: Lazy<LiveDetailPresenter> =
        lazy { LiveDetailPresenter(this, this) }
    
    /**
     * With forceFinish set, the player is released and the activity closes without the
     * floating-window prompt or hand-off.
     */
    override fun finish() {
        if (forceFinish) {
            releasePlayer()
            super.finish()
            return
        }
        try {
            // 正在播放且未授予悬浮窗权限时先提示
            if (!casting && (findCachedView(R.id.video_player) as DanmakuVideoPlayer).isInPlayingState
                && PrefsUtil.getBoolean(this, "floatingEnable", true)
                && !PrefsUtil.getBoolean(this, "floatingWindowPermission", false)
                && !hasOverlayPermission(this)
            ) {
                val dialog = FloatPermissionDialog(this)
                dialog.setOnExitListener {
                    releasePlayer()
                    super.finish()
                }
                dialog.show()
                // Returning here keeps the activity open. Only the dialog's exit listener releases
                // the player and finishes.
                return
            }
        } catch (e: Exception) {
        }
        super.finish()
        try {
            if (!casting) {
                if ((findCachedView(R.id.video_player) as DanmakuVideoPlayer).isInPlayingState && hasOverlayPermission(this)) {
                    // The URL counts as floatable if either the extension pattern or UrlChecker
                    // accepts it.
                    if ((Pattern.compile(videoUrlPattern).matcher(playUrl ?: "").find() || UrlChecker.isPlayable(playUrl))
                        && PrefsUtil.getBoolean(this, "floatingEnable", true)
                    ) {
                        releasePlayer()
                        (findCachedView(R.id.video_player) as DanmakuVideoPlayer).detachPlayer()
                        showFloatVideo(applicationContext, tvUser, matchId, sportType)
                        // Skips the releasePlayer below, because the player was already released
                        // and detached for the floating window.
                        return
                    }
                }
            }
            // Reached whenever the stream is not handed to a floating window, including while
            // casting.
            releasePlayer()
        } catch (e: Exception) {
        }
    }
    
    @SuppressLint("SetTextI18n")
    override fun initView() {
        EventBus.getDefault().register(this)
        matchId = intent.getStringExtra("")
        sportType = intent.getStringExtra("type")
        titles = TabTitles.create(this, sportType)
        if (SportTypes.getTypes().contains(sportType)) {
            if (sportType == "1" || sportType == "2") {
                match = if (sportType == "1") MatchFootStatusFrag()
                else MatchBasketStatusFrag()
                frags.add(1, match)
                (match as MatchFrag).setTournamentId(matchId ?: "")
            }
            if (!AppConfig.isChatHidden()) {
                if (!AppConfig.isDataHidden()) {
                    frags.add(statsFrag)
                    frags.add(analysisFrag)
                }
                analysisFrag.setMatch(sportType, matchId)
            }
            statsFrag.setMatch(sportType, matchId)
            matchConnection = MatchDataConnection(
                this,
                sportType,
                matchId
            )
        }
        frags.add(leagueListFrag)
        if (!AppConfig.isChatHidden()) {
            frags.add(chatFrag)
        }
        tvUser = intent.getParcelableExtra("data")
        liveState = intent.getIntExtra("state", 0)
        tvUser?.url?.let { url ->
            playUrl = UrlHelper.format(url) ?: ""
        }
        currentUser = ObjectCache.getObject(
            this,
            "userCache",
            ExtUserBean::class.java
        )
        try {
            if (sportType != null) {
                // A URL with no scheme separator and state 0 shows the not-live cover. Otherwise
                // only an unplayable URL shows the network cover.
                if (playUrl?.contains(":") != true && liveState == 0) {
                    (findCachedView(R.id.iv_cover) as ImageView).setImageResource(
                        R.mipmap.no_live_background
                    )
                    (findCachedView(R.id.rl_cover) as RelativeLayout).visibility =
                        View.VISIBLE
                } else {
                    if (!UrlChecker.isPlayable(playUrl)) {
                        (findCachedView(R.id.iv_cover) as ImageView).setImageResource(
                            R.mipmap.wifi_ic
                        )
                        (findCachedView(R.id.rl_cover) as RelativeLayout).visibility =
                            View.VISIBLE
                    }
                }
            }
        } catch (e: Exception) {
        }
        
        //设置旋转
        orientationUtils =
            OrientationUtils(this, findCachedView(R.id.video_player) as DanmakuVideoPlayer)
        orientationUtils!!.setEnable(false)
        
        gsyVideoOption = GSYVideoOptionBuilder()
        gsyVideoOption
            .setRotateViewAuto(false)
            .setLockLand(false)
            .setAutoFullWithSize(false)
            .setShowFullAnimation(false)
            .setNeedLockFull(true)
            .setCacheWithPlay(false)
            .setIsTouchWiget(false)
            .setSoundTouch(false)
            .setMapHeadData(headers)
            .setHideKey(true)
            .setUrl(playUrl)
            .setStartAfterPrepared(true)
            .setIsTouchWigetFull(false)
            .setVideoAllCallBack(object :
                GSYSampleCallBack() {
                override fun onEnterFullscreen(
                    url: String?,
                    vararg objects: Any?
                ) {
                    super.onEnterFullscreen(url, *objects)
                    try {
                        (getVideoPlayer() as DanmakuVideoPlayer?)?.setOnDevicesListener(
                            deviceListener
                        )
                    } catch (e: Exception) {
                    }
                    // Sets the app-wide full-screen flag. onQuitFullscreen clears it, and onDestroy clears it
                    // too, so it never stays set after this screen closes.
                    AppConfig.setFullScreen(true)
                }
                
                override fun onPrepared(
                    url: String,
                    vararg objects: Any?
                ) {
                    super.onPrepared(url, *objects)
                    (findCachedView(R.id.rl_cover) as RelativeLayout).visibility =
                        View.GONE
                    // Rotation stays disabled (see initView) until onPrepared runs, so turning the device
                    // does nothing before playback.
                    orientationUtils?.setEnable(true)
                    playing = true
                }
                
                override fun onPlayError(
                    url: String?,
                    vararg objects: Any?
                ) {
                    // The activity may already be closing when this runs. Touching its views then
                    // is skipped.
                    if (isFinishing || isDestroyed) return
                    try {
                        // A URL with a scheme separator and a live state (above 0) means the stream
                        // should exist, so the network cover is shown. A closed room (-1) keeps
                        // its closed cover. Otherwise the not-live cover is shown.
                        if (playUrl?.contains(":") == true && liveState > 0) {
                            (findCachedView(R.id.iv_cover) as ImageView).setImageResource(
                                R.mipmap.wifi_ic
                            )
                        } else if (liveState != -1) {
                            (findCachedView(R.id.iv_cover) as ImageView).setImageResource(
                                R.mipmap.no_live_background
                            )
                        }
                    } catch (e: Exception) {
                    }
                    
                    (findCachedView(R.id.rl_cover) as RelativeLayout).visibility =
                        View.VISIBLE
                    // 断线重连
                    if (liveState > 0 && NetUtil.isConnected(this@LiveActivity) && PlayerFactory.getPlayManager() !is Exo2PlayerManager) {
                        PlayerFactory.setPlayManager(Exo2PlayerManager::class.java)
                        getVideoPlayer()?.startPlayLogic()
                    }
                }
                
                override fun onQuitFullscreen(
                    url: String,
                    vararg objects: Any?
                ) {
                    super.onQuitFullscreen(url, *objects)
                    orientationUtils?.backToProtVideo()
                    if (casting) {
                        (getVideoPlayer() as DanmakuVideoPlayer?)?.showScreenState()
                    }
                    AppConfig.setFullScreen(false)
                    // The chat room page is told again that it is visible, since page 0 was
                    // showing behind the player.
                    if ((findCachedView(R.id.view_pager) as ViewPager).currentItem == 0) {
                        chatRoomFrag.onPageSelected(0)
                    }
                }
            }).setLockClickListener { view, lock ->
                orientationUtils?.setEnable(!lock)
            }.build(findCachedView(R.id.video_player) as DanmakuVideoPlayer)
        (findCachedView(R.id.video_player) as DanmakuVideoPlayer).fullscreenButton.setOnClickListener { //直接横屏
            orientationUtils?.resolveByClick()
            //第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
            (findCachedView(R.id.video_player) as DanmakuVideoPlayer).startWindowFullscreen(
                this,
                true,
                true
            )
        }
        // The progress bar is hidden and disabled, and the time labels are hidden.
        val progressView = (findCachedView(R.id.video_player) as DanmakuVideoPlayer)
            .findViewById<View>(R.id.progress)
        progressView.isEnabled = false
        progressView.visibility = View.INVISIBLE
        (findCachedView(R.id.video_player) as DanmakuVideoPlayer).findViewById<View>(R.id.layout_top)
            .setBackgroundColor(Color.TRANSPARENT)
        (findCachedView(R.id.video_player) as DanmakuVideoPlayer).findViewById<View>(R.id.current)
            .visibility = View.INVISIBLE
        (findCachedView(R.id.video_player) as DanmakuVideoPlayer).findViewById<View>(R.id.total)
            .visibility = View.INVISIBLE
        // Without an id or type, the tabs wait for the detail loaded by member, and showLiveDetail
        // builds them.
        if (matchId == null && sportType == null) {
            getLivePresenter().loadByMember(tvUser?.member_id)
        } else {
            init()
            getLivePresenter().loadDetail(
                sportType,
                matchId,
                tvUser?.member_id
            )
        }
        RoomServer.getInstance().connect()
        
        // 检查Google Play服务是否可用
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this)
        if (resultCode == ConnectionResult.SUCCESS) {
            castStateListener = CastStateListener { newState ->
                if (newState == CastState.CONNECTED) {
                    castSession = castContext?.sessionManager?.currentCastSession
                }
            }
            CastButtonFactory.setUpMediaRouteButton(
                applicationContext,
                (findCachedView(R.id.video_player) as DanmakuVideoPlayer).mediaButton
            )
            castContext = CastContext.getSharedInstance(this)
            sessionManager = castContext?.sessionManager
            initSessionListener()
            
            castSession = castContext?.sessionManager?.currentCastSession
        }
    }
    
    @SuppressLint("SetTextI18n")
    override fun initListener() {
        (findCachedView(R.id.tab_layout) as PagerSlidingWithBg).setOnTabClickInterceptor { position ->
            if (position != getChatTabIndex()) true else this@LiveActivity.checkLogin(true)
        }
        getScreenDevice().setCallback(screenDeviceListener)
        (findCachedView(R.id.video_player) as DanmakuVideoPlayer).backButton.setOnClickListener {
            finish()
        }
        
        (findCachedView(R.id.view_pager) as ViewPager).addOnPageChangeListener(
            object :
                ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }
                
                override fun onPageSelected(position: Int) {
                    if (SportTypes.getTypes().contains(sportType)) {
                        // Maps the pager position to analysisFrag's numbering. With chat hidden it
                        // adds 1. With a match page at index 1 it subtracts 1, because that page
                        // shifts everything after it.
                        analysisFrag.onPageSelected(if (AppConfig.isChatHidden()) position + 1 else if (sportType == "1" || sportType == "2") position - 1 else position)
                    }
                    chatRoomFrag.onPageSelected(position)
                    if (this@LiveActivity.hasLogin()) {
                        // chatFrag gets -1 when its own page is selected and 0 otherwise.
                        chatFrag.onPageSelected(if (position == getChatTabIndex()) -1 else 0)
                    }
                    if (this@LiveActivity::match.isInitialized)
                        (match as MatchFrag).onPageSelected(position)
                    if (position == getChatTabIndex()) {
                        if (!this@LiveActivity.checkLogin(true)) {
                            restorePage()
                            return
                        }
                        DbDao.getInstance(applicationContext)
                            .queryRecentChat("friend" + chatImId)?.let {
                                if (it.bean != null && it.bean.unread_count > 0) {
                                    (findCachedView(R.id.tab_layout) as PagerSlidingWithBg)
                                        .setUnreadCount(
                                            getChatTabIndex(),
                                            it.bean.unread_count
                                        )
                                } else {
                                    (findCachedView(R.id.tab_layout) as PagerSlidingWithBg).setUnreadCount(
                                        getChatTabIndex(),
                                        0
                                    )
                                }
                            }
                    } else {
                        // 设置前一个好了
                        pendingPage = position
                    }
                    // The keyboard is hidden on every page change. Failures are ignored.
                    try {
                        val inputManager =
                            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        inputManager.hideSoftInputFromWindow(
                            window.decorView.windowToken,
                            0
                        )
                    } catch (e: Exception) {
                    }
                }
                
                override fun onPageScrollStateChanged(state: Int) {
                }
            })
        
        manager.setListener(
            object : KeyboardManager.OnKeyboardListener {
                override fun onKeyboardShow(
                    keyboardHeight: Int,
                    isPortrait: Boolean
                ) {
                    // Keyboard changes go only to the chat room page (0) or the private-chat page.
                    // Other pages are not told.
                    if ((findCachedView(R.id.view_pager) as ViewPager).currentItem == 0) {
                        chatRoomFrag.onKeyboardStateChanged(
                            true,
                            0
                        )
                    } else if ((findCachedView(R.id.view_pager) as ViewPager).currentItem == getChatTabIndex()) {
                        chatFrag.onKeyboardChanged(true, 0)
                    }
                }
                
                override fun onKeyboardHide() {
                    if ((findCachedView(R.id.view_pager) as ViewPager).currentItem == 0) {
                        chatRoomFrag.onKeyboardStateChanged(
                            false,
                            0
                        )
                    } else if ((findCachedView(R.id.view_pager) as ViewPager).currentItem == getChatTabIndex()) {
                        chatFrag.onKeyboardChanged(false, 0)
                    }
                    
                }
            }
        )
        
        (findCachedView(R.id.video_player) as DanmakuVideoPlayer).setOnDevicesListener(deviceListener)
        
        (findCachedView(R.id.iv_back) as ImageView).setOnClickListener {
            finish()
        }
    }
    
    override fun initBefore() {
        try {
            if (com.yhao.floatwindow.FloatWindow.get("float_window_video") != null) {
                com.yhao.floatwindow.FloatWindow.destroy("float_window_video")
                //移除
            }
        } catch (e: Exception) {
        }
        // Cleared in onDestroy, so getInstance returns null before initBefore and after
        // destruction.
        instance = this
        manager = KeyboardManager(window.decorView, false)
    }
    
    private var deviceListener = object :
        DanmakuVideoPlayer.DeviceListener {
        override fun onSearchDevice() {
            try {
                screenUrl?.let {
                    getScreenDevice().searchDevices(it, screenUrlM3u8)
                }
            } catch (e: Exception) {
            }
        }
        
        override fun onExitScreen() {
            casting = false
            getScreenDevice().stopPlay()
            getVideoPlayer()
                ?.findViewById<View>(R.id.ll_screen_device)?.visibility = View.GONE
        }
        
        override fun onRefreshDevice() {
            screenUrl?.let {
                getScreenDevice().searchDevices(
                    it,
                    screenUrlM3u8
                )
            }
        }
    }
    private var screenUrl: String? = null
    private var screenUrlM3u8: String? = null
    private var androidScreenUrl: String? = null
    
    private var screenDeviceListener = object :
        CastCallback {
        override fun onStop() {
            casting = false
            (getVideoPlayer() as DanmakuVideoPlayer?)?.hideScreenState()
        }
        
        override fun onSuccess() {
            castState = 2
            // On screen-device success any Cast playback is stopped and its session ended, so only
            // one target plays.
            castSession?.remoteMediaClient?.stop()
            sessionManager?.endCurrentSession(true)
            casting = true
            (getVideoPlayer() as DanmakuVideoPlayer?)?.showScreenState()
        }
    }
    
    private fun loadRemoteMedia(url: String?) {
        // Silently does nothing without a URL, a session or a media client.
        if (url == null) {
            return
        }
        val session =
            castSession ?: return
        val remoteMediaClient =
            session.remoteMediaClient ?: return
        // Loaded as a live stream with zero duration and autoplay.
        remoteMediaClient.load(
            MediaLoadRequestData.Builder()
                .setMediaInfo(
                    MediaInfo.Builder(
                        url
                    )
                        .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                        .setContentType("video/*")
                        .setStreamDuration(0L)
                        .build()
                ).setAutoplay(true)
                .setCredentials("user-credentials")
                .setAtvCredentials("atv-user-credentials")
                .setCurrentTime(0L).build()
        ).addStatusListener { state ->
            if (state.isSuccess) {
                casting = true
                (getVideoPlayer() as DanmakuVideoPlayer?)?.showCastState()
                showToast("投屏成功")
            } else {
                showToast("该视频无法播放")
            }
        }
    }
    
    /**
     * Only found views are cached, so a missing id is looked up again on every call. Entries are
     * never removed, and the cached player survives releasePlayer's removeView.
     */
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
    
    var viewCache = mutableMapOf<Int, View>()
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginEvent(event: LoginEvent) {
        if (event.isLogin) {
            currentUser = ObjectCache.getObject(
                this,
                "userCache",
                ExtUserBean::class.java
            )
            try {
                getLivePresenter().reloadDetail(
                    matchId,
                    sportType,
                    tvUser?.member_id
                )
            } catch (e: Exception) {
            }
        }
    }
    
    override fun getLayoutId(): Int {
        return R.layout.activity_live
    }
    
    override fun onBackPressed() {
        orientationUtils?.backToProtVideo()
        // When this check reports true the back press is consumed and the activity stays.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        super.onBackPressed()
    }
    
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        if (App.isInVoiceCall()) {
            showToast("语音通话不能观看直播")
            // super.finish is called directly so the overridden finish, with its float prompt and
            // player release, is bypassed before anything is set up.
            super.finish()
            return
        }
        // Every new screen or anchor starts with this player manager. The reconnect code below
        // switches to Exo2PlayerManager.
        PlayerFactory.setPlayManager(IjkPlayerManager::class.java)
    }
    
    override fun onResume() {
        // Playback restarts on every resume unless the stream is being cast.
        if (!casting) {
            getVideoPlayer()?.startPlayLogic()
        }
        
        
        super.onResume()
        
        isPlayerPause = false
        // Listeners are added here and removed in onPause. The session reference lives only while
        // the activity is resumed.
        castSession = sessionManager?.currentCastSession
        if (castStateListener != null) {
            castContext?.addCastStateListener(castStateListener!!)
        }
        if (sessionListener != null) {
            sessionManager?.addSessionManagerListener(
                sessionListener!!,
                CastSession::class.java
            )
        }
    }
    
    
    private var isPlayerPause: Boolean = false
    
    override fun onPause() {
        getVideoPlayer()?.onVideoPause()
        
        super.onPause()
        isPlayerPause = true
        if (castStateListener != null) {
            castContext?.removeCastStateListener(castStateListener!!)
        }
        if (sessionListener != null) {
            sessionManager?.removeSessionManagerListener(
                sessionListener!!,
                CastSession::class.java
            )
        }
        castSession = null
    }
    
    
    /**
     * Playback is paused when state is saved.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        getVideoPlayer()?.onVideoPause()
    }
    
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //如果旋转了就全屏
        if (playing &&
            !isPlayerPause && !casting
        ) {
            (findCachedView(R.id.video_player) as DanmakuVideoPlayer).onConfigurationChanged(
                this,
                newConfig,
                orientationUtils,
                true,
                true
            )
        }
    }
    
    private fun initSessionListener() {
        sessionListener = object : SessionManagerListener<CastSession> {
            fun onConnected(session: CastSession) {
                var resumed = false
                castState = 1
                castSession = session
                // If the receiver is already playing, the stream is not reloaded, so a resumed
                // session keeps its current playback.
                if (castSession != null && castSession!!.remoteMediaClient != null &&
                    castSession!!.remoteMediaClient!!.isPlaying
                ) {
                    resumed = true
                }
                if (!resumed) {
                    loadRemoteMedia(this@LiveActivity.androidScreenUrl)
                }
                this@LiveActivity.invalidateOptionsMenu()
            }
            
            fun onDisconnected() {
                this@LiveActivity.invalidateOptionsMenu()
            }
            
            override fun onSessionStarting(session: CastSession) {
            }
            
            override fun onSessionStarted(
                session: CastSession,
                sessionId: String
            ) {
                onConnected(session)
            }
            
            override fun onSessionStartFailed(
                session: CastSession,
                error: Int
            ) {
                onDisconnected()
            }
            
            override fun onSessionEnding(session: CastSession) {
            }
            
            override fun onSessionEnded(
                session: CastSession,
                error: Int
            ) {
                // Casting is cleared only when the session ends. Start and resume failures just
                // refresh the menu.
                casting = false
                onDisconnected()
            }
            
            override fun onSessionResuming(
                session: CastSession,
                sessionId: String
            ) {
            }
            
            override fun onSessionResumed(
                session: CastSession,
                wasSuspended: Boolean
            ) {
                onConnected(session)
            }
            
            override fun onSessionResumeFailed(
                session: CastSession,
                error: Int
            ) {
                onDisconnected()
            }
            
            override fun onSessionSuspended(
                session: CastSession,
                reason: Int
            ) {
            }
        }
    }
    
    override fun restorePage() {
        try {
            // pendingPage is only recorded for non-chat pages, so a refused login returns to the
            // last other page. The bound check covers the page count shrinking since then.
            if (pendingPage < (findCachedView(R.id.view_pager) as ViewPager).adapter!!.count)
                (findCachedView(R.id.view_pager) as ViewPager).setCurrentItem(
                    pendingPage,
                    false
                )
        } catch (e: Exception) {
        }
    }
    
    /**
     * Negative or zero counts clear the badge.
     */
    override fun updateUnread(count: Int) {
        (findCachedView(R.id.tab_layout) as PagerSlidingWithBg).setUnreadCount(
            getChatTabIndex(),
            if (count <= 0) 0 else count
        )
    }
    
    /**
     * Only the visible page is resumed. Other pages stay started.
     */
    internal inner class LiveFragmentAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(
            fm,
            FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
        override fun getItem(position: Int): Fragment {
            return frags[position]
        }
        
        /**
         * titles is indexed by page position, so it must have at least as many entries as frags. A
         * null entry gives an empty title.
         */
        override fun getPageTitle(position: Int): CharSequence {
            var tabTitle = ""
            if (titles != null) {
                tabTitle = titles!![position] ?: ""
            }
            return tabTitle
        }
        
        override fun getCount(): Int {
            return frags.size
        }
        
        /**
         * The id comes from the fragment's class name, not its position, so a page keeps its id
         * when pages are inserted or removed in front of it. Each fragment class may therefore
         * appear only once in frags.
         */
        override fun getItemId(position: Int): Long {
            return frags[position].javaClass.simpleName.hashCode().toLong()
        }
        
        /**
         * POSITION_NONE makes the ViewPager re-ask every page after a change, so pages added to or
         * removed from frags are never shown at a stale index.
         */
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }
    }
    
    /**
     * Run after every change to frags. It installs a new adapter, rebinds the tab strip and always
     * jumps back to page 0.
     */
    private fun init() {
        (findCachedView(R.id.view_pager) as ViewPager).adapter =
            LiveFragmentAdapter(
                supportFragmentManager
            )
        (findCachedView(R.id.tab_layout) as PagerSlidingWithBg).setViewPager(findCachedView(R.id.view_pager) as ViewPager?)
        (findCachedView(R.id.view_pager) as ViewPager).setCurrentItem(
            0,
            false
        )
    }
    
    
    fun switchAnchor(tvUser: TVUser) {
        // Leaves the old room first. showLiveDetail joins the new anchor's room.
        RoomServer.getInstance().leaveRoom(wsRoomId)
        // Resets the player manager so a new anchor gets a fresh Exo2 retry.
        PlayerFactory.setPlayManager(IjkPlayerManager::class.java)
        this.tvUser = tvUser
        getLivePresenter().loadDetail(
            sportType,
            matchId,
            this.tvUser?.member_id
        )
    }
    
    /**
     * Each step may throw after the player is detached. The exception is printed, and later steps
     * are skipped.
     */
    private fun releasePlayer() {
        try {
            (findCachedView(R.id.rl_player) as RelativeLayout).removeView(
                findCachedView(R.id.video_player) as DanmakuVideoPlayer
            )
            getVideoPlayer()?.gsyVideoManager?.releaseMediaPlayer()
            getVideoPlayer()?.onVideoReset()
            (getVideoPlayer() as DanmakuVideoPlayer).releaseDanmaku()
            getVideoPlayer()?.release()
            (findCachedView(R.id.video_player) as DanmakuVideoPlayer).clear()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        
    }
    
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomEvent(event: RoomEvent) {
        try {
            // Only messages for this room, not of type "system", and only while chat is shown,
            // appear as danmaku.
            if (event.msg.room_id == wsRoomId && event.msg.content_type != "system" && !AppConfig.isChatHidden()) {
                (getVideoPlayer() as DanmakuVideoPlayer?)?.addDanmaku(event.msg.content)
            }
        } catch (e: Exception) {
        }
    }
    
    /**
     * The room is left before destruction, and the socket connected in initView is closed last.
     */
    override fun onDestroy() {
        RoomServer.getInstance().leaveRoom(wsRoomId)
        super.onDestroy()
        if (playing) {
            getVideoPlayer()?.release()
        }
        if (orientationUtils != null) {
            orientationUtils!!.releaseListener()
        }
        
        instance = null
        EventBus.getDefault().unregister(this)
        matchConnection?.release(false)
        matchConnection = null
        AppConfig.setFullScreen(false)
        RoomServer.getInstance().disconnect()
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetEvent(event: NetEvent) {
        // Match data reconnects only on the change from offline to online, not on every connected
        // event.
        networkAvailable = if (NetUtil.isConnected(this)) {
            // 网络恢复后重新连接比赛数据
            if (!networkAvailable) {
                matchConnection?.reconnect()
            }
            true
        } else {
            false
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun msgEvent(event: MsgEvent) {
        val bean = event.msg
        // Only friend messages from the current chat partner count. A message also addressed to
        // chatImId is ignored.
        if (bean.type == "friend" && bean.from == chatImId) {
            bean.avatar = bean.from_avatar
            if (bean.to == chatImId) {
                return
            }
            if (event.msg.content_type == "file" || event.msg.content_type == "txt"
                || event.msg.content_type == "notice"
                || event.msg.content_type == "img"
            ) {
                if ((findCachedView(R.id.view_pager) as ViewPager).currentItem != getChatTabIndex()) {
                    val s = DbDao.getInstance(applicationContext)
                        .queryRecentChat("friend" + chatImId)
                    if (s != null) {
                        updateUnread(s.bean.unread_count)
                    }
                } else {
                    // While the private-chat page is open, the stored unread count is reset to 0
                    // instead of raising the badge.
                    val s = DbDao.getInstance(applicationContext)
                        .queryRecentChat("friend" + chatImId)
                    if (s != null && s.bean != null && s.bean.unread_count > 0) {
                        s.bean.unread_count = 0
                        DbDao.getInstance(applicationContext).updateRecentChat(s)
                    }
                }
            }
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(JSONException::class)
    fun onScoreChangeEvent(event: ScoreChangeEvent) {
        // Events for another match are dropped. With no matchId set, every event is accepted.
        if (event.matchId != matchId && matchId != null) {
            return
        }
        if (!event.isSkip) {
            // With neither score present but a state present, the score is cleared to (null,
            // null).
            if (!event.data.has("home_score") && !event.data.has("away_score")) {
                if (event.data.has("state")) {
                    chatRoomFrag.setScores(null, null)
                }
            } else {
                var homeScore: Int? = null
                // Each score is parsed separately, so a bad value leaves only that side null.
                try {
                    homeScore = event.data.getInt("home_score")
                } catch (e: Exception) {
                }
                var awayScore: Int? = null
                try {
                    awayScore = event.data.getInt("away_score")
                } catch (e: Exception) {
                }
                chatRoomFrag.setScores(homeScore, awayScore)
            }
            if (event.data.has("home_red")) {
                chatRoomFrag.setHomeRed(event.data.getInt("home_red"))
            }
            if (event.data.has("away_red")) {
                chatRoomFrag.setAwayRed(event.data.getInt("away_red"))
            }
            if (event.data.has("home_yellow")) {
                chatRoomFrag.setHomeYellow(event.data.getInt("home_yellow"))
            }
            if (event.data.has("away_yellow")) {
                chatRoomFrag.setAwayYellow(event.data.getInt("away_yellow"))
            }
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScoreEvent(event: ScoreEvent) {
        try {
            val updateArray = JSON.parseArray(event.data, SocketScoreBean::class.java)
            val bean = updateArray.firstOrNull { it.match_id == matchId }
            // A state of 0 is ignored, so this handler never sets liveState back to 0. Only the
            // first bean for the match is used.
            if (bean == null || bean.state == 0) {
                return
            }
            liveState = bean.state
        } catch (e: Exception) {
        }
    }
    
    fun refreshUnreadCount(anchorId: String) {
        try {
            val s = DbDao.getInstance(applicationContext)
                .queryRecentChat("friend" + anchorId)
            if (s != null) {
                if (s.bean != null && s.bean.unread_count > 0) {
                    (findCachedView(R.id.tab_layout) as PagerSlidingWithBg)
                        .setUnreadCount(
                            getChatTabIndex(),
                            s.bean.unread_count
                        )
                } else {
                    (findCachedView(R.id.tab_layout) as PagerSlidingWithBg).setUnreadCount(
                        getChatTabIndex(),
                        0
                    )
                }
            } else {
                (findCachedView(R.id.tab_layout) as PagerSlidingWithBg).setUnreadCount(
                    getChatTabIndex(),
                    0
                )
            }
        } catch (e: Exception) {
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addFriendEvent(event: FriendEvent) {
        try {
            val s = DbDao.getInstance(applicationContext)
                .queryRecentChat("friend" + chatImId)
            if ((findCachedView(R.id.view_pager) as ViewPager).currentItem != getChatTabIndex()) {
                (s?.bean?.unread_count)?.let {
                    updateUnread(
                        it
                    )
                }
            }
        } catch (e: Exception) {
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun offLineLoadEvent(event: OfflineEvent) {
        try {
            if (event.type == "friend" && event.from == chatImId) {
                val s = DbDao.getInstance(applicationContext)
                    .queryRecentChat("friend" + chatImId)
                // No stored chat counts as zero unread.
                val unread = s?.bean?.unread_count ?: 0
                if ((findCachedView(R.id.view_pager) as ViewPager).currentItem != getChatTabIndex()) {
                    
                    updateUnread(
                        unread
                    )
                }
            }
        } catch (e: Exception) {
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun revokeEvent(event: RevokeEvent) {
        try {
            if (event.type == "revoke" && event.data?.uid == chatImId) {
                val s = DbDao.getInstance(applicationContext)
                    .queryRecentChat("friend" + chatImId)
                val unread = s?.bean?.unread_count ?: 0
                s.let {
                    // After a revoke the badge is updated only while unread messages remain.
                    if (unread > 0) {
                        if ((findCachedView(R.id.view_pager) as ViewPager).currentItem != getChatTabIndex()) {
                            
                            updateUnread(
                                unread
                            )
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun matchEvent(event: MatchEvent) {
        // Only reacts when the event is for this room and anchor and names a different match.
        if (event.roomId == tvUser?.roomid && event.matchId != matchId && event.memberId == tvUser?.member_id) {
            // While a match is known and the stream is not closed, the presenter performs the
            // switch and onMatchSwitched updates the tabs. Otherwise tabs are rebuilt here.
            if (liveState != -1 && matchId != null) {
                getLivePresenter().switchMatch(
                    matchId,
                    sportType,
                    tvUser?.member_id,
                    event.matchId,
                    event.type
                )
            } else {
                this.titles = TabTitles.create(this, event.type)
                if (!SportTypes.getTypes().contains(event.type)) {
                    if (frags.contains(statsFrag)) {
                        frags.remove(statsFrag)
                    }
                    if (frags.contains(analysisFrag)) {
                        frags.remove(analysisFrag)
                    }
                    if (this::match.isInitialized) {
                        frags.remove(match)
                    }
                } else {
                    if (event.type == "1" || event.type == "2") {
                        if (!this::match.isInitialized) {
                            match = if (event.type == "1") MatchFootStatusFrag()
                            else MatchBasketStatusFrag()
                        } else if ((event.type == "1" && match !is MatchFootStatusFrag) || (event.type == "2" && match !is MatchBasketStatusFrag)) {
                            // Replaced when football and basketball swap, as in onMatchSwitched.
                            dropMatch()
                            match = if (event.type == "1") MatchFootStatusFrag()
                            else MatchBasketStatusFrag()
                        }
                        if (!frags.contains(match)) {
                            frags.add(1, match)
                            (match as MatchFrag).setTournamentId(event.matchId ?: "")
                        }
                    } else {
                        if (this::match.isInitialized) {
                            frags.remove(match)
                        }
                    }
                    if (!frags.contains(statsFrag) && !AppConfig.isChatHidden() && !AppConfig.isDataHidden()) {
                        frags.add(
                            if (event.type == "1" || event.type == "2") 3 else 2,
                            statsFrag
                        )
                    }
                    if (!frags.contains(analysisFrag) && !AppConfig.isChatHidden() && !AppConfig.isDataHidden()) {
                        frags.add(
                            if (event.type == "1" || event.type == "2") 4 else 3,
                            analysisFrag
                        )
                    }
                }
                sportType = event.type
                matchId = event.matchId
                if (SportTypes.getTypes().contains(sportType)) {
                    statsFrag.setMatch(sportType, matchId, true)
                    analysisFrag.setMatch(sportType, matchId, true)
                    // The old connection is released before it is replaced, so only one stays
                    // subscribed.
                    matchConnection?.release(false)
                    matchConnection = null
                    matchConnection = MatchDataConnection(
                        this,
                        sportType,
                        matchId
                    )
                }
                getLivePresenter().loadDetail(
                    sportType,
                    matchId,
                    tvUser?.member_id
                )
                init()
            }
        }
    }
    
    companion object {
        private var instance: LiveActivity? = null
        
        fun getInstance(): LiveActivity? {
            return instance
        }
    }
    
}
