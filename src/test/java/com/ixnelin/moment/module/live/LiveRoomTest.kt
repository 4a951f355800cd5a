package com.ixnelin.moment.module.live

import android.content.Intent
import android.os.Looper
import java.time.Duration
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ixnelin.moment.R
import com.ixnelin.moment.TestServer
import com.ixnelin.moment.base.AppConfig
import com.ixnelin.moment.module.MainActivity
import com.ixnelin.moment.module.home.HomeFragment
import com.ixnelin.moment.stub.StubServer
import com.ixnelin.moment.utils.Prefs
import com.ixnelin.moment.visibleTexts
import com.ixnelin.moment.waitUntil
import com.ixnelin.moment.widget.DanmakuVideoPlayer
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1100dp")
class LiveRoomTest {
    private lateinit var server: StubServer

    @Before
    fun start() {
        server = TestServer.fresh()
    }

    /** Opens the home tab and taps the live room of [match], as a user would. */
    private fun openFromHome(match: String): LiveActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.supportFragmentManager.findFragmentByTag("tab0") as HomeFragment
        waitUntil { home._list.isNotEmpty() }
        val rv = home.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val pos = home._list.indexOfFirst { it.tournament_id == match } + 1
        rv.scrollToPosition(pos)
        waitUntil { rv.findViewHolderForAdapterPosition(pos) != null }
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        val intent: Intent = shadowOf(main).nextStartedActivity
        // The server waits until the screen has laid out its first page, as a real network answer comes after that.
        return synchronized(server.db) { Robolectric.buildActivity(LiveActivity::class.java, intent).also { opened += it }.setup().get().also { frames() } }
    }

    private val opened = mutableListOf<org.robolectric.android.controller.ActivityController<LiveActivity>>()

    /** The rooms are left, as a user would, so that they hear no later test's events (a sign-in reloads a room's detail). */
    @After
    fun leave() = opened.forEach { it.pause().stop().destroy() }

    /** Lets the main looper's clock run, so that layout passes (pages of the ViewPager) and animations happen. */
    private fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun until(done: () -> Boolean) = waitUntil { frames(); done() }

    private fun LiveActivity.chatRoom() = supportFragmentManager.fragments.filterIsInstance<ChatRoomFrag>().first()

    private fun LiveActivity.chatTexts() = visibleTexts(chatRoom().requireView().findViewById(R.id.rvChat))

    private fun admin(path: String, vararg form: Pair<String, String>) {
        val body = FormBody.Builder().apply { form.forEach { add(it.first, it.second) } }.build()
        OkHttpClient().newCall(Request.Builder().url("http://127.0.0.1:${server.port}/$path").post(body).build()).execute().close()
    }

    private fun login() = Prefs.putString(RuntimeEnvironment.getApplication(), "token", "t-demo")

    @Test
    fun liveRoomShowsTheStreamDetailsPagesAndChatHistory() {
        val live = openFromHome("3001")
        until { live.chatTexts().any { it.contains("欢迎大家来看球") } }
        val tabs = visibleTexts(live.findViewById(R.id.tab_layout))
        assertEquals(listOf("聊天室", "赛况", "主播", "指数", "分析", "更多直播", "私聊"), tabs)
        val pager = live.findViewById<ViewPager>(R.id.view_pager)
        assertTrue(live.supportFragmentManager.fragments.any { it is MatchFootStatusFrag })
        assertEquals(7, pager.adapter!!.count)
        val header = visibleTexts(live.chatRoom().requireView().findViewById(R.id.clMatch))
        assertTrue(header.toString(), header.containsAll(listOf("球评老张", "曼城", "阿森纳", "1")))
        // A new notice wider than the screen scrolls.
        live.chatRoom().setNotice("文明观赛，理性发言。".repeat(50))
        frames()
        until { live.chatRoom().requireView().findViewById<android.widget.HorizontalScrollView>(R.id.hsvNotice).scrollX > 0 }
        // The player was given the room's stream and the replacement server answers for it.
        val player = live.findViewById<DanmakuVideoPlayer>(R.id.video_player)
        until { player.currentState == com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer.CURRENT_STATE_PLAYING }
    }

    @Test
    fun sentMessageComesBackThroughTheServerIntoTheListAndAsDanmaku() {
        login()
        val live = openFromHome("3001")
        until { server.socket.subscribers("room:101") == 1 && live.chatTexts().isNotEmpty() }
        val view = live.chatRoom().requireView()
        // In the list, and flying over the picture.
        val danmaku = mutableListOf<String>()
        live.findViewById<android.widget.FrameLayout>(R.id.danmaku_layer).setOnHierarchyChangeListener(object : android.view.ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: android.view.View, child: android.view.View) { danmaku += (child as TextView).text.toString() }
            override fun onChildViewRemoved(parent: android.view.View, child: android.view.View) {}
        })
        view.findViewById<TextView>(R.id.etContent).text = "好球！"
        view.findViewById<TextView>(R.id.tvSend).performClick()
        until { live.chatTexts().any { it.endsWith("：好球！") } }
        assertEquals(listOf("好球！"), danmaku)
        // The join banner showed the welcome line of the user's own entry.
        assertTrue(live.chatTexts().none { it.contains("加入聊天室") })
    }

    @Test
    fun moderatorDeletesAMessageAndBansItsAuthor() {
        login()
        val live = openFromHome("3001")
        until { live.chatTexts().any { it.contains("阿森纳反击很快") } }
        val rv = live.chatRoom().requireView().findViewById<RecyclerView>(R.id.rvChat)
        fun tapRow(text: String) = (0 until rv.childCount).map { rv.getChildAt(it) }
            .first { row -> visibleTexts(row).any { it.contains(text) } }.performClick()
        tapRow("阿森纳反击很快")
        val menu = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        menu.findViewById<TextView>(R.id.tvDelete).performClick()
        until { live.chatTexts().none { it.contains("阿森纳反击很快") } }
        // A delete of a message that this viewer never loaded (mid 13) leaves mids 1 and 3.
        server.socket.push("room:101", "room.delete", com.alibaba.fastjson.JSONObject(mapOf("mid" to "13")))
        settle()
        assertTrue(live.chatTexts().toString(), listOf("今天曼城主场稳了", "欢迎大家来看球").all { t -> live.chatTexts().any { it.contains(t) } })
        tapRow("今天曼城主场稳了")
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvBan).performClick()
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvConfirm).performClick()
        until { live.chatTexts().none { it.contains("今天曼城主场稳了") } }
        assertTrue(server.db.where("room_bans") { it.getString("uid") == "10004" }.isNotEmpty())
        // A row of the anchor (perm 3) opens no menu.
        val before = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        tapRow("欢迎大家来看球")
        assertTrue(before === org.robolectric.shadows.ShadowDialog.getLatestDialog())
    }

    @Test
    fun basketballMatchPageShowsTextLiveAndFollowsServerScoreChanges() {
        // A line of state 50, shown with the second period's lines.
        synchronized(server.db) { server.db.insert("text_live", com.alibaba.fastjson.JSONObject(mapOf("tournament_id" to "3002", "seq" to 5, "state" to 50,
            "last_time" to "00:00", "home_score" to "56", "away_score" to "52", "content" to "辽宁请求暂停", "text_team_id" to 12))) }
        val live = openFromHome("3002")
        val pager = live.findViewById<ViewPager>(R.id.view_pager)
        pager.currentItem = 1
        val page = { live.supportFragmentManager.fragments.filterIsInstance<MatchBasketStatusFrag>().first() }
        until { page().view != null && visibleTexts(page().requireView()).contains("第二节结束") }
        assertTrue(visibleTexts(page().requireView()).containsAll(listOf("广东", "辽宁", "56", "52", "辽宁请求暂停")))
        until { server.socket.subscribers("match:3002") == 1 }
        admin("_admin/match/3002", "home_score" to "58", "home_two_score" to "30")
        until { visibleTexts(page().requireView()).contains("58") }
        admin("_admin/match/3002/text", "state" to "2", "last_time" to "11:00", "home_score" to "58", "away_score" to "52", "content" to "广东快攻得分", "text_team_id" to "11")
        until { visibleTexts(page().requireView()).contains("广东快攻得分") }
        // The chat room's header follows the score too.
        until { visibleTexts(live.chatRoom().requireView().findViewById(R.id.clMatch)).contains("58") }
    }

    /** Lets the server's answers and pushes that are still under way arrive (about a second). */
    private fun settle() = repeat(20) { Thread.sleep(50); frames() }

    @Test
    fun pagesBuiltAgainAfterSwipingAwayOrAMatchSwitchWorkAsBefore() {
        val live = openFromHome("3002")
        val pager = live.findViewById<ViewPager>(R.id.view_pager)
        val page = { live.supportFragmentManager.fragments.filterIsInstance<MatchBasketStatusFrag>().first() }
        until { live.chatTexts().any { it.contains("广东这节打得好") } && page().view != null && visibleTexts(page().requireView()).contains("广东") }
        // To 更多直播 (the chat room's and the match page's views go) and back.
        pager.currentItem = 5
        frames()
        pager.currentItem = 0
        until { live.chatTexts().any { it.contains("广东这节打得好") } && visibleTexts(page().requireView()).contains("广东") }
        // The chat page's header and notice are still there.
        val header = { visibleTexts(live.chatRoom().requireView().findViewById(R.id.clMatch)) }
        val notice = { live.chatRoom().requireView().findViewById<TextView>(R.id.tvNotice).text.toString() }
        assertTrue(header().toString(), header().containsAll(listOf("广东", "辽宁")))
        assertEquals("CBA 广东vs辽宁 文字直播同步进行", notice())
        // The match ends and the anchor moves on to another one: the server switches the room's match.
        until { server.socket.subscribers("room:102") == 1 && server.socket.subscribers("match:3002") == 1 }
        admin("_admin/match/3002", "state" to "-1")
        admin("_admin/room/102", "tournament_id" to "3004")
        until { page().view != null && visibleTexts(page().requireView()).contains("湖人") }
        until { live.chatTexts().any { it.contains("广东这节打得好") } && "湖人" in header() }
        assertTrue(header().toString(), "勇士" in header())
        assertEquals("CBA 广东vs辽宁 文字直播同步进行", notice())
    }

    @Test
    fun aRoomMovedFromFootballToBasketballAndBackShowsTheNewMatchOnEveryPage() {
        val live = openFromHome("3001")
        val header = { visibleTexts(live.chatRoom().requireView().findViewById(R.id.clMatch)) }
        val pages = { live.supportFragmentManager.fragments.filter { (it is MatchFootStatusFrag || it is MatchBasketStatusFrag) && it.view != null }.map { it to visibleTexts(it.requireView()) } }
        until { server.socket.subscribers("match:3001") >= 1 && live.chatTexts().isNotEmpty() }
        // The room hears its match end, then the anchor moves on: the basketball page with that match's data.
        admin("_admin/match/3001", "state" to "-1")
        admin("_admin/room/101", "tournament_id" to "3002")
        until { pages().singleOrNull()?.let { (f, t) -> f is MatchBasketStatusFrag && "广东" in t } == true && server.socket.subscribers("match:3002") >= 1 && "广东" in header() }
        assertTrue(header().toString(), "辽宁" in header())
        // Back to football: a new football page with the new match, and the chat kept.
        admin("_admin/match/3002", "state" to "-1")
        admin("_admin/room/101", "tournament_id" to "3003")
        until { pages().singleOrNull()?.second == listOf("比赛 3003") && "皇马" in header() }
        assertTrue(header().toString(), "巴萨" in header())
        assertTrue(live.chatTexts().any { it.contains("欢迎大家来看球") })
    }

    @Test
    fun aFootballRoomSwitchedToABasketballMatchShowsItsPageAndAnEndedRoomItsClosedCover() {
        val live = openFromHome("3001")
        val pager = live.findViewById<ViewPager>(R.id.view_pager)
        until { server.socket.subscribers("room:101") == 1 && live.supportFragmentManager.fragments.any { it is MatchFootStatusFrag } }
        // The football match has ended (the room learns it from the match's detail) and the anchor moves on to a basketball match.
        synchronized(server.db) { server.db.find("matches", "tournament_id", "3001")!!["state"] = -1 }
        admin("_admin/room/101", "tournament_id" to "3002")
        val page = { live.supportFragmentManager.fragments.filterIsInstance<MatchBasketStatusFrag>().firstOrNull() }
        until { page()?.view != null && visibleTexts(page()!!.requireView()).contains("广东") }
        val adapter = pager.adapter as androidx.fragment.app.FragmentPagerAdapter
        assertEquals(listOf("聊天室", "赛况", "主播", "指数", "分析", "更多直播", "私聊"), visibleTexts(live.findViewById(R.id.tab_layout)))
        assertTrue((0 until adapter.count).none { adapter.getItem(it) is MatchFootStatusFrag })
        // Back to football while no room shows the basketball match: the server answers that match's own detail.
        admin("_admin/room/102", "tournament_id" to "3004")
        synchronized(server.db) { server.db.find("matches", "tournament_id", "3002")!!["state"] = -1 }
        admin("_admin/room/101", "tournament_id" to "3007")
        until { live.supportFragmentManager.fragments.any { it is MatchFootStatusFrag && it.view != null && visibleTexts(it.requireView()) == listOf("比赛 3007") } }
        // The basketball match's data is no longer taken.
        until { server.socket.subscribers("match:3002") == 0 }
        // 指数 and 分析 (pages 3 and 4) show the new match.
        pager.currentItem = 3
        val data = { live.supportFragmentManager.fragments.filter { (it is StatsFrag || it is AnalysisFrag) && it.view != null } }
        until { data().size == 2 }
        assertTrue(data().all { visibleTexts(it.requireView()).first() == "比赛 3007" })
        // A room whose match has ended keeps its closed cover: its stream has stopped.
        admin("_admin/match/3003", "state" to "-1")
        val ended = openFromHome("3003")
        val player = ended.findViewById<DanmakuVideoPlayer>(R.id.video_player)
        until { player.currentState == com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer.CURRENT_STATE_ERROR }
        assertEquals(android.view.View.VISIBLE, ended.findViewById<android.view.View>(R.id.rl_cover).visibility)
        val cover = ended.findViewById<android.widget.ImageView>(R.id.iv_cover).drawable
        assertEquals(R.mipmap.live_closed_background, shadowOf(cover).createdFromResId)
    }

    @Test
    fun aRoomThatTakesUpAMatchAfterNoneShowsItsPagesInTheTabsOrder() {
        val live = openFromHome("3001")
        val pager = live.findViewById<ViewPager>(R.id.view_pager)
        until { server.socket.subscribers("match:3001") >= 1 && live.chatTexts().isNotEmpty() }
        // The match ends and the anchor streams with no match, then takes up a basketball match.
        admin("_admin/match/3001", "state" to "-1")
        admin("_admin/room/101", "tournament_id" to "")
        until { pager.adapter!!.count == 4 }
        admin("_admin/room/101", "tournament_id" to "3002")
        until { pager.adapter!!.count == 7 }
        val adapter = pager.adapter as androidx.fragment.app.FragmentPagerAdapter
        assertEquals(listOf("聊天室", "赛况", "主播", "指数", "分析", "更多直播", "私聊"), visibleTexts(live.findViewById(R.id.tab_layout)))
        assertEquals(listOf(MatchBasketStatusFrag::class, AnchorInfoFrag::class, StatsFrag::class, AnalysisFrag::class), (1..4).map { adapter.getItem(it)::class })
    }

    @Test
    fun enteringARoomOrSwitchingAnchorShowsEachStoredMessageOnce() {
        val live = openFromHome("3001")
        until { server.socket.subscribers("room:101") == 1 && live.chatRoom().adapter.data.isNotEmpty() }
        settle()
        // Newest first (drawn at the bottom).
        assertEquals(listOf("欢迎大家来看球", "阿森纳反击很快", "今天曼城主场稳了"), live.chatRoom().adapter.data.map { it.content })
        // Pulling for older messages when there are none, twice, brings none again.
        val refresh = live.chatRoom().requireView().findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.refreshLayout)
        val pull = refresh.javaClass.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
        repeat(2) { pull.onRefresh(); settle() }
        assertEquals(3, live.chatRoom().adapter.data.size)
        // The other anchor of the match has one message, newer than this room's newest.
        synchronized(server.db) {
            server.db.insert("room_messages", com.alibaba.fastjson.JSONObject(mapOf("mid" to server.db.nextId("room_messages", "mid"), "room_id" to "105",
                "uid" to "10003", "nickname" to "篮球小王", "perm" to "", "content" to "第二视角也很清楚", "content_type" to "txt")))
        }
        val pager = live.findViewById<ViewPager>(R.id.view_pager)
        pager.currentItem = 5
        until { live.supportFragmentManager.fragments.filterIsInstance<LeagueListFrag>().first().view != null }
        val rows = live.supportFragmentManager.fragments.filterIsInstance<LeagueListFrag>().first().requireView().findViewById<android.widget.LinearLayout>(R.id.llPageRows)
        (0 until rows.childCount).map { rows.getChildAt(it) as TextView }.first { it.text.contains("足球大师") }.performClick()
        until { server.socket.subscribers("room:105") == 1 && live.chatRoom().adapter.data.isNotEmpty() }
        settle()
        assertEquals(listOf("第二视角也很清楚"), live.chatRoom().adapter.data.map { it.content })
    }

    @Test
    fun tabTitlesFollowTheSportTypeAndTheSwitches() {
        val c = RuntimeEnvironment.getApplication()
        assertEquals(7, TabTitles.create(c, "1").size)
        assertEquals(listOf("聊天室", "主播", "指数", "分析", "更多直播", "私聊"), TabTitles.create(c, "9").toList())
        assertEquals(listOf("聊天室", "主播", "更多直播", "私聊"), TabTitles.create(c, null).toList())
        try {
            AppConfig.dataHidden = true
            assertEquals(listOf("聊天室", "赛况", "主播", "更多直播", "私聊"), TabTitles.create(c, "2").toList())
            AppConfig.chatHidden = true
            assertEquals(listOf("聊天室", "赛况", "主播", "更多直播"), TabTitles.create(c, "2").toList())
        } finally {
            AppConfig.dataHidden = false
            AppConfig.chatHidden = false
        }
    }
}
