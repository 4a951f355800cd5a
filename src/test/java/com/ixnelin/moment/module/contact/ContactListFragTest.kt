/*
 * Drives the contacts tab of MainActivity against the replacement server from TestServer, checking
 * the friend list, its letter order and its locally kept copy, online state, unread badges, the
 * signed-out case and the recent chats page. signIn sets the stored token and App.uid, and the
 * chat and tag tests import it from here. start resets the server and the shared unread count
 * before each test. open finds the tab by its title and clicks it, so the fragment's tag follows
 * that tab's position; names lays the list out and reads each row's name.
 */
package com.ixnelin.moment.module.contact

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.moment.common.event.UserOfflineEvent
import com.ixnelin.moment.R
import com.ixnelin.moment.TestServer
import com.ixnelin.moment.core.App
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.module.MainActivity
import com.ixnelin.moment.module.applyCountLive
import com.ixnelin.moment.event.LoginEvent
import com.ixnelin.moment.module.chat.P2PActivity
import com.ixnelin.moment.module.chat.TeamChatActivity
import com.ixnelin.moment.server.SocketThread
import com.ixnelin.moment.utils.TimeUtils
import com.ixnelin.moment.module.unreadCountLive
import com.ixnelin.moment.utils.Prefs
import com.ixnelin.moment.visibleTexts
import com.ixnelin.moment.waitUntil
import com.ixnelin.moment.widget.MultipleLayout
import com.zalverio.conversation.entity.user.BaseUserBean
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Signs in the seed's demo user (uid 10001). */
fun signIn() {
    // Signing in sets both the stored token and App.uid; the signed-out test clears the same two.
    Prefs.putString(RuntimeEnvironment.getApplication(), "token", "t-demo")
    App.uid = "10001"
}

@RunWith(RobolectricTestRunner::class)
class ContactListFragTest {
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        TestServer.fresh()
        signIn()
        // As in a new app process.
        unreadCountLive.value = 0
    }

    private fun open(): ContactListFrag {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val bar = activity.findViewById<LinearLayout>(R.id.main_tabs)
        // The tab's index is looked up by its title rather than fixed, and the fragment is then
        // found under tag tab plus that index.
        val tab = (0 until bar.childCount).first { bar.getChildAt(it).findViewById<TextView>(R.id.tab_title).text == "通讯录" }
        bar.getChildAt(tab).performClick()
        return activity.supportFragmentManager.findFragmentByTag("tab$tab") as ContactListFrag
    }

    private fun ContactListFrag.names() = (0 until adapter.itemCount).map {
        val rv = requireView().findViewById<RecyclerView>(R.id.rv_friends)
        // The list is laid out again for every row so that each position has a bound holder when
        // its name is read.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 5000)
        rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_name).text.toString()
    }

    @Test
    fun contactsTabShowsTheServersFriendsByLetter() {
        // A friend kept from before that the server no longer lists.
        DbDao.getDao(RuntimeEnvironment.getApplication()).saveFriends(listOf(BaseUserBean().apply { uid = "9"; nickname = "旧友"; setSortLetters("J") }))
        val frag = open()
        waitUntil { frag.adapter.itemCount == 5 }
        // Letters from remark or username: A(jie) B(ob) L(aozhang, anqiu88) then "#" (9号) last.
        assertEquals(listOf("解说阿杰", "Bob", "球评老张", "篮球在线", "9号"), frag.names())
        val rv = frag.requireView().findViewById<RecyclerView>(R.id.rv_friends)
        val offline = rv.findViewHolderForAdapterPosition(0)!!.itemView
        // Row 0 is drawn offline with a last-seen time ending in 天前, while row 1 has an empty time
        // field.
        assertEquals(View.VISIBLE, offline.findViewById<View>(R.id.view_offline).visibility)
        assertTrue(offline.findViewById<TextView>(R.id.tv_time).text.endsWith("天前"))
        assertEquals("", rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tv_time).text.toString())
        // The list is kept for the next start, in place of the one kept before: the search finds no one else.
        waitUntil { DbDao.getDao(activity).getFriends()!!.size == 5 }
        val search = Robolectric.buildActivity(SearchFriendActivity::class.java).setup().get()
        search.findViewById<EditText>(R.id.et_search).setText("旧友")
        assertEquals(MultipleLayout.EMPTY, search.findViewById<MultipleLayout>(R.id.stateLayout).state)

        // The talk icon of row 1 (Bob) goes straight to the one-to-one chat, with uid and name as
        // extras.
        rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.iv_talk).performClick()
        val talk = shadowOf(activity).nextStartedActivity
        assertEquals(P2PActivity::class.java.name, talk.component!!.className)
        assertEquals("10003" to "Bob", talk.getStringExtra("uid") to talk.getStringExtra("name"))
        // The list is laid out again before row 2 is read, so that its holder is bound after the
        // chat start above.
        frag.names()
        rv.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // The row opens the kept friend's details, whose button opens the chat.
        val details = Robolectric.buildActivity(UserDetailsActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals(listOf("球评老张", "备注：", "ID：10002", "发消息"), visibleTexts(details.window.decorView))
        details.findViewById<View>(R.id.btn_chat).performClick()
        assertEquals("10002" to "球评老张", shadowOf(details).nextStartedActivity.let { it.getStringExtra("uid") to it.getStringExtra("name") })
    }

    @Test
    fun localFriendsShowBeforeTheServerAnswersSortedWithSpecialLettersAtTheEnds() {
        // Each local user gets nickname n plus its uid and the given sort letter, so only the
        // letters decide the order.
        fun user(uid: String, letter: String) = BaseUserBean().apply { this.uid = uid; nickname = "n$uid"; setSortLetters(letter) }
        DbDao.getDao(RuntimeEnvironment.getApplication())
            .saveFriends(listOf(user("1", "#"), user("2", "B"), user("3", "@"), user("4", "#"), user("5", "A"), user("6", "@")))
        // With the server stopped, only the six friends kept in the database can fill the list.
        TestServer.fresh().stop()
        val frag = open()
        waitUntil { frag.adapter.itemCount == 6 }
        // Six unordered letters come out as @, @, A, B, #, #: @ sorts before the letters and #
        // after them.
        assertEquals(listOf("@", "@", "A", "B", "#", "#"), (0 until 6).map { frag.adapter.data[it].letter })
    }

    @Test
    fun onlineChangesRedrawTheirOwnRowAndBadgesAddUp() {
        val frag = open()
        waitUntil { frag.adapter.itemCount == 5 }
        frag.names()
        // The event for uid 10004 reaches the fragment through the default EventBus, and the row
        // awaited below is that user's.
        EventBus.getDefault().post(UserOfflineEvent("10004", 1))
        // The changed row itself (the first) is redrawn online.
        waitUntil { frag.names(); frag.requireView().findViewById<RecyclerView>(R.id.rv_friends).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<View>(R.id.view_offline).visibility == View.GONE }

        // The stored count of friend applications is keyed by the signed-in uid, here 10001.
        Prefs.putInt(activity, "applyFriendCount10001", 2)
        unreadCountLive.value = 5
        applyCountLive.value = 1
        // The sum shows on the contacts tab itself, not on the home tab.
        val tabs = activity.findViewById<LinearLayout>(R.id.main_tabs)
        // The contacts tab's badge is the sum of the three values set above: 5 unread + 2 stored
        // applications + 1 live application = 8; the tab's index is taken from the fragment's tag.
        assertEquals("8", tabs.getChildAt(frag.tag!!.removePrefix("tab").toInt()).findViewById<TextView>(R.id.tab_badge).text.toString())
        assertEquals(View.GONE, tabs.getChildAt(0).findViewById<View>(R.id.tab_badge).visibility)
        // The page's own unread count shows only the 5 unread messages.
        assertEquals("5", frag.requireView().findViewById<TextView>(R.id.tv_unread_count).text.toString())
        assertTrue(visibleTexts(frag.requireView()).contains("2"))
        // These live values are shared across tests, and start resets only unreadCountLive, so
        // both are put back to 0 here.
        unreadCountLive.value = 0
        applyCountLive.value = 0
    }

    @Test
    fun signedOutTheTabShowsNoFriendsAndLoadsThemOnSignIn() {
        // Signed out means no uid and no token, and one friend is kept locally that the refused
        // request should clear.
        App.uid = null
        Prefs.putString(RuntimeEnvironment.getApplication(), "token", null)
        DbDao.getDao(RuntimeEnvironment.getApplication()).saveFriends(listOf(BaseUserBean().apply { uid = "1"; nickname = "n1"; setSortLetters("A") }))
        val frag = open()
        // The server refuses with no list: the kept friends go, and nothing breaks.
        waitUntil { DbDao.getDao(activity).getFriends()!!.isEmpty() }
        assertEquals(0, frag.adapter.itemCount)
        signIn()
        // Posting LoginEvent(true) on the default bus is what makes the open tab load again after
        // signIn.
        EventBus.getDefault().post(LoginEvent(true))
        // The friends load and the chat channel is joined.
        waitUntil { frag.adapter.itemCount == 5 && DbDao.getDao(activity).getMsgs("friend10002").size == 9 }
        // The socket thread is a single shared instance, so it is disconnected to keep later tests
        // from inheriting its connection.
        SocketThread.instance.disconnect()
    }

    @Test
    fun recentChatsListTheKeptChatsNewestFirstAndOpenTheirChat() {
        val frag = open()
        // Signed in, the main screen joins the IM channel, which brings the seed's friend and group chats.
        waitUntil { DbDao.getDao(activity).getMsgs("group501").size == 2 && DbDao.getDao(activity).getMsgs("friend10002").size == 9 }
        // rl_recent swaps the contacts page for the RecentChatFrag found under tag tab5, hiding
        // the contacts fragment.
        frag.requireView().findViewById<View>(R.id.rl_recent).performClick()
        val recent = activity.supportFragmentManager.findFragmentByTag("tab5") as RecentChatFrag
        assertTrue(recent.isVisible && !frag.isVisible)
        val rv = recent.requireView().findViewById<RecyclerView>(R.id.rv_recent)
        rv.measure(0, 0); rv.layout(0, 0, 1080, 2000)
        fun row(i: Int) = visibleTexts(rv.findViewHolderForAdapterPosition(i)!!.itemView)
        // Rows are newest first: the group's last message at 1765900540 comes before the friend's
        // at 1765900480.
        assertEquals(listOf("周末观赛群", TimeUtils.format(1765900540), "算我一个"), row(0))
        assertEquals(listOf("球评老张", TimeUtils.format(1765900480), "好的，晚上看球"), row(1))

        // Tapping a group row opens TeamChatActivity, which is built here from the same intent to
        // check its title and messages.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(TeamChatActivity::class.java.name, open.component!!.className)
        val group = Robolectric.buildActivity(TeamChatActivity::class.java, open).setup().get()
        assertEquals("周末观赛群", group.findViewById<TextView>(R.id.tvTitle).text.toString())
        val messages = group.findViewById<RecyclerView>(R.id.recyclerView).apply { measure(0, 0); layout(0, 0, 1080, 2000) }
        assertEquals(listOf("篮球小王", "周六谁来一起看", "球评老张", "算我一个"), visibleTexts(messages))
        // Reading the group's 2 messages leaves the friend's 6 unread on the contacts tab and its 最近聊天 row.
        val tabs = activity.findViewById<LinearLayout>(R.id.main_tabs)
        assertEquals("6", tabs.getChildAt(4).findViewById<TextView>(R.id.tab_badge).text.toString())
        // Back closes the recent page rather than the activity, returning to the contacts page
        // with its tab still selected.
        activity.onBackPressed()
        assertTrue(frag.isVisible && !activity.isFinishing && tabs.getChildAt(4).isSelected)
        assertEquals("6", frag.requireView().findViewById<TextView>(R.id.tv_unread_count).text.toString())
        SocketThread.instance.disconnect()
    }
}
