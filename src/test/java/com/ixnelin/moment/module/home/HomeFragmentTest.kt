/*
 * Checks MainActivity's home tab against the replacement server, covering the tab bar, the
 * recommended rooms and their filters, opening live rooms and replays, match search, and the kept
 * copy shown when the server is down. start resets the server, opens MainActivity and waits until
 * HomeFragment, found under tag tab0, has filled _list. Adapter position 0 is a header holding the
 * filters, so the room at _list index i sits at position i + 1.
 */
package com.ixnelin.moment.module.home

import android.view.View
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixnelin.moment.R
import com.ixnelin.moment.TestServer
import com.ixnelin.moment.entity.LiveInfoBean
import com.ixnelin.moment.module.MainActivity
import com.ixnelin.moment.module.live.LiveActivity
import com.ixnelin.moment.module.match.MatchActivity
import com.ixnelin.moment.visibleTexts
import com.ixnelin.moment.waitUntil
import com.ixnelin.moment.widget.MultipleLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    private lateinit var activity: MainActivity
    private lateinit var home: HomeFragment

    @Before
    fun start() {
        TestServer.fresh()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home = activity.supportFragmentManager.findFragmentByTag("tab0") as HomeFragment
        // Every test here begins only after this first load has filled _list.
        waitUntil { home._list.isNotEmpty() }
    }

    private fun header() = home.requireView().findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView

    @Test
    fun mainActivityShowsItsTabsWithHomeSelected() {
        val tabs = activity.findViewById<LinearLayout>(R.id.main_tabs)
        assertEquals("首页", tabs.getChildAt(0).findViewById<TextView>(R.id.tab_title).text.toString())
        assertTrue(tabs.getChildAt(0).isSelected)
        assertEquals(0, activity.currentTab)
    }

    @Test
    fun homeTabShowsTheServersRooms() {
        // Five of the seven recommended rooms are live: the "all" filter then shows the live ones only.
        assertEquals(5, home._list.size)
        // video_type 0 is the live case here; the other two rooms are replays and stay out of the
        // list.
        assertTrue(home._list.all { it.video_type == 0 })
        assertEquals(5, home.snapData.size)
        assertEquals(3, home.bannerData.size)
        val texts = visibleTexts(home.requireView())
        assertTrue(texts.toString(), texts.any { it.contains("英格兰超级联赛") })
        assertTrue(texts.toString(), texts.contains("英超 曼城阿森纳"))
        assertTrue(header().findViewById<LinearLayout>(R.id.filter_container).isShown)
    }

    @Test
    fun filtersShowOneSportOrAll() {
        val head = header()
        // Each filter replaces _list with the rooms of one type, football being type "1" and
        // basketball "2", and marks its own button selected.
        head.findViewById<LinearLayout>(R.id.filter_football).performClick()
        assertTrue(home._list.isNotEmpty() && home._list.all { it.type == "1" })
        assertTrue(head.findViewById<LinearLayout>(R.id.filter_football).isSelected)
        head.findViewById<LinearLayout>(R.id.filter_basketball).performClick()
        assertTrue(home._list.isNotEmpty() && home._list.all { it.type == "2" })
        assertTrue(!head.findViewById<LinearLayout>(R.id.filter_football).isSelected)
        head.findViewById<LinearLayout>(R.id.filter_all).performClick()
        // The all filter brings back the five live rooms.
        assertEquals(5, home._list.size)
    }

    @Test
    fun allShowsReplaysTooWhenFewerThanFiveRoomsAreLive() {
        // Marks the first live room in the server's rooms table as video_type 1, which leaves four
        // of the seven rooms live.
        TestServer.fresh().db.table("rooms").filterIsInstance<com.alibaba.fastjson.JSONObject>()
            .filter { it.getIntValue("video_type") == 0 }.take(1).forEach { it["video_type"] = 1 }
        // After these two events the list is awaited at all seven rooms, replays included, since
        // fewer than five rooms are live.
        home.onEvent(0)
        home.onEvent(4)
        waitUntil { home._list.size == 7 }
        assertTrue(home._list.any { it.video_type != 0 })
    }

    @Test
    fun tappingALiveRoomOpensTheLiveRoom() {
        val rv = home.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The first room is read before the click; it sits at adapter position 1 because of the
        // header.
        val first: LiveInfoBean = home._list[0]
        rv.scrollToPosition(1)
        // The holder exists only after the scroll has been laid out, so the test waits for it
        // before clicking.
        waitUntil { rv.findViewHolderForAdapterPosition(1) != null }
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(LiveActivity::class.java.name, intent.component!!.className)
        // The intent carries the room as a TVUser parcel under data and the sport type under type.
        assertEquals(first.member_id, intent.getParcelableExtra<com.ixnelin.moment.entity.live.TVUser>("data")!!.member_id)
        assertEquals(first.type, intent.getStringExtra("type"))
    }

    @Test
    fun tappingAReplayPlaysIt() {
        header().findViewById<LinearLayout>(R.id.filter_basketball).performClick()
        val rv = home.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // With the basketball filter on, the first room whose video_type is not 0 is located, and
        // + 1 skips the header.
        val pos = home._list.indexOfFirst { it.video_type != 0 } + 1
        rv.scrollToPosition(pos)
        waitUntil { rv.findViewHolderForAdapterPosition(pos) != null }
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ReplayActivity::class.java.name, intent.component!!.className)
        // ReplayActivity is built from the started intent, and its player is polled until it
        // reports playing.
        val player = Robolectric.buildActivity(ReplayActivity::class.java, intent).setup().get()
            .findViewById<com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer>(R.id.video_player)
        // The replacement server answers for the replay's stream.
        waitUntil { player.currentState == com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer.CURRENT_STATE_PLAYING }
    }

    @Test
    fun theSearchBoxFindsMatchesByTeamName() {
        home.requireView().findViewById<View>(R.id.home_search_lay).performClick()
        val search = Robolectric.buildActivity(SearchMatchActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val state = search.findViewById<MultipleLayout>(R.id.multiple_layout)
        // Before any text is typed, the result state is EMPTY.
        assertEquals(MultipleLayout.EMPTY, state.state)
        search.findViewById<EditText>(R.id.et_search).setText("湖人")
        val list = search.findViewById<ExpandableListView>(R.id.match_list)
        // The search for the typed team is awaited until its opponent 勇士 appears; the same group
        // also shows the league and the score.
        waitUntil { visibleTexts(list).contains("勇士") }
        assertTrue(visibleTexts(list).containsAll(listOf("NBA", "湖人", "88:90")))
        (0 until list.childCount).map { list.getChildAt(it) }.first { visibleTexts(it).contains("湖人") }.performClick()
        val intent = shadowOf(search).nextStartedActivity
        assertEquals(MatchActivity::class.java.name, intent.component!!.className)
        // A match row starts MatchActivity with the sport type and the match id as string extras.
        assertEquals("2" to "3004", intent.getStringExtra("type") to intent.getStringExtra("id"))
        search.findViewById<EditText>(R.id.et_search).setText("无此队")
        // Text that matches no team puts the state back to EMPTY.
        assertEquals(MultipleLayout.EMPTY, state.state)
    }

    @Test
    fun cachedCopyIsShownBeforeTheServerAnswers() {
        // The server is stopped, so the new MainActivity gets no answer; the counts checked below
        // equal those that start loaded, kept from that earlier load.
        TestServer.fresh().stop()
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val cached = again.supportFragmentManager.findFragmentByTag("tab0") as HomeFragment
        // Once refreshing stops, the failed request is over and the fragment shows what it had
        // kept.
        waitUntil { !cached.requireView().findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing }
        assertEquals(5, cached._list.size)
        assertEquals(3, cached.bannerData.size)
        assertEquals(5, cached.snapData.size)
    }
}
