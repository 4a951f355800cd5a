/*
 * Drives the one-to-one chat screen with friend 10002 against the replacement server. Before each
 * test the server restarts from its seed, the account signs in, and the IM socket connects. The
 * test then waits until the seed's nine messages are in the local database; after each test the
 * socket disconnects. Tests open P2PActivity, act through its views, popup menus and activity
 * results, then check mData, the rows' view classes, DbDao and the server's tables.
 */
package com.ixnelin.moment.module.chat

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.format.Formatter
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.ixnelin.moment.R
import com.ixnelin.moment.Peer
import com.ixnelin.moment.TestServer
import com.ixnelin.moment.core.App
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.event.MsgEvent
import com.ixnelin.moment.ext.buildPopItems
import com.ixnelin.moment.module.MainActivity
import com.ixnelin.moment.module.contact.SearchFriendActivity
import com.ixnelin.moment.module.contact.signIn
import com.ixnelin.moment.module.user.login
import com.ixnelin.moment.module.unreadCountLive
import com.ixnelin.moment.module.other.QuoteVoiceActivity
import com.ixnelin.moment.visibleTexts
import com.ixnelin.moment.msgType.*
import com.ixnelin.moment.server.SocketThread
import com.ixnelin.moment.server.UploadFileCallback
import com.ixnelin.moment.stub.StubServer
import com.ixnelin.moment.stub.push
import com.ixnelin.moment.waitUntil
import com.ixnelin.moment.widget.MultipleLayout
import com.ixnelin.moment.widget.chatPop.PopType
import lib.common.app.upload.UploadEvent
import lib.common.app.upload.UploadTask
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    private lateinit var server: StubServer
    /**
     * Gathers both subscribers' posts in arrival order; JUnit builds a new test instance for each
     * method, so the list starts empty each time.
     */
    private val events = mutableListOf<Any>()

    /**
     * EventBus picks subscriber methods by the annotation and their parameter type, so each on
     * overload receives only its own event class.
     */
    @Subscribe
    fun on(e: MsgEvent) { events += e }

    @Subscribe
    fun on(e: UploadEvent) { events += e }

    @Before
    fun start() {
        server = TestServer.fresh()
        signIn()
        EventBus.getDefault().register(this)
        // The IM channel brings the seed's conversation with 10002 into the local database.
        SocketThread.instance.connect()
        // The conversation is stored under the key friend plus the friend's uid; its nine rows are
        // the positions 0 to 8 that the tests index.
        waitUntil { DbDao.getInstance(RuntimeEnvironment.getApplication()).getMsgs("friend10002").size == 9 }
    }

    @After
    fun stop() {
        SocketThread.instance.disconnect()
        EventBus.getDefault().unregister(this)
    }

    private fun open(): P2PActivity = Robolectric.buildActivity(P2PActivity::class.java,
        Intent().putExtra("uid", "10002").putExtra("name", "球评老张")).setup().get()

    private fun P2PActivity.row(i: Int): View {
        val rv = findViewById<RecyclerView>(R.id.recyclerView)
        // measure(0, 0) passes unspecified specs. Laying the list out 20000 px tall binds a holder
        // for every row, because findViewHolderForAdapterPosition returns null for rows not laid
        // out. The holder's first child is the message view whose class the tests check.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 20000)
        return (rv.findViewHolderForAdapterPosition(i)!!.itemView as ViewGroup).getChildAt(0)
    }

    private fun tapMenu(title: String) {
        // Takes the last popup the app showed, which is the long-press menu. Every child of its
        // content is cast to a TextView, one per item, and first throws when no item has the
        // title.
        val pop: PopupWindow = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        val row = pop.contentView as ViewGroup
        (0 until row.childCount).map { row.getChildAt(it) as TextView }.first { it.text == title }.performClick()
    }

    @Test
    fun aChatShowsEachKindOfMessageByItsView() {
        val chat = open()
        assertEquals("球评老张", chat.findViewById<TextView>(R.id.tvTitle).text.toString())
        val kinds = (0 until 9).map { chat.row(it)::class.java }
        assertEquals(listOf(TextView::class.java, MsgPhoto::class.java, MsgAudio::class.java, MsgVideo::class.java, MsgFile::class.java,
            MsgCall::class.java, MsgNotify::class.java, MsgGroupNotice::class.java, TextView::class.java), kinds)
        assertEquals("rules.pdf", (chat.row(4).findViewById<TextView>(R.id.tvFileName)).text.toString())
        assertEquals("6 \"", (chat.row(2).findViewById<TextView>(R.id.tvAudioTime)).text.toString())
        // The unheard marker shows until the voice is played; the tap test expects it gone
        // afterwards.
        assertEquals(View.VISIBLE, chat.row(2).findViewById<View>(R.id.ivHasRead).visibility)
    }

    @Test
    fun menusDependOnTheKindAndTheSender() {
        val ctx = RuntimeEnvironment.getApplication()
        // Builds a bean with only its kind and side set, so the menu depends on content_type,
        // orientation and the admin flag alone. Orientation 1 is one's own message and 0 a
        // received one, as the sending tests show.
        fun types(type: String, orientation: Int, admin: Boolean = false) =
            ctx.buildPopItems(MsgBean().apply { content_type = type; this.orientation = orientation }, admin).map { it.type }
        assertEquals(listOf(PopType.Delete), types("call", 1))
        assertEquals(listOf(PopType.Delete), types("group_notice", 0))
        // One's own picture gets withdraw and add-emoji and a received voice gets neither. The
        // admin's menu on a received text adds withdraw and delete-all but no add-emoji.
        assertEquals(listOf(PopType.Delete, PopType.WithDraw, PopType.Forward, PopType.Collection, PopType.Quote, PopType.MultipleSelect, PopType.AddEmoji), types("img", 1))
        assertEquals(listOf(PopType.Delete, PopType.Quote, PopType.MultipleSelect), types("voice", 0))
        assertEquals(listOf(PopType.Delete, PopType.WithDraw, PopType.DeleteAll, PopType.Forward, PopType.Collection, PopType.Quote, PopType.MultipleSelect), types("txt", 0, admin = true))
    }

    @Test
    fun deletingAMessageRemovesItFromTheChatAndTheDatabase() {
        val chat = open()
        // Row 5 is the call message, mid m6, whose only menu item is delete.
        chat.row(5).performLongClick()
        tapMenu("删除")
        assertEquals(8, chat.mData.size)
        assertTrue(chat.mData.none { it.mid == "m6" })
        assertEquals(null, DbDao.getInstance(chat).getMsg("m6"))
    }

    @Test
    fun recallingOnesOwnMessageTurnsItIntoANoticeOthersAreRefused() {
        val chat = open()
        // Row 1 is one's own message and row 0 the friend's. The recall waits on the server, which
        // marks its copy revoked, and the local row turns into a notice with fixed text.
        chat.onWithDraw(chat.mData[1])
        waitUntil { chat.mData[1].content_type == "notice" }
        assertEquals("此消息已撤回", DbDao.getInstance(chat).getMsg("m2")!!.content)
        assertTrue(chat.row(1) is MsgNotify)
        assertTrue(server.db.find("im_messages", "mid", "m2")!!.getBooleanValue("revoked"))

        chat.onWithDraw(chat.mData[0])
        // The friend's message is refused with a toast and keeps its text kind.
        waitUntil { ShadowToast.getTextOfLatestToast() == "只能撤回自己的消息" }
        assertEquals("txt", chat.mData[0].content_type)
    }

    @Test
    fun tappingAVoiceMessagePlaysItAndMarksItHeard() {
        val chat = open()
        val voice = chat.mData[2]
        // The shadow player only plays sources it has media info for; this one is given 6000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.content), ShadowMediaPlayer.MediaInfo(6000, 0))
        chat.row(2).findViewById<View>(R.id.o_audio).performClick()
        assertTrue(voice.isVoicePlay)
        assertTrue(voice.isPlay)
        assertEquals(voice, chat.audioPlayer.currentMsg())
        assertEquals(View.GONE, chat.row(2).findViewById<View>(R.id.ivHasRead).visibility)
        // The tap posts a MsgEvent of type 15 that names the message and its conversation key. The
        // stored flag is written later, hence the wait.
        assertTrue(events.any { it is MsgEvent && it.type == 15 && it.mid == "m3" && it.key == "friend10002" })
        waitUntil { DbDao.getInstance(chat).getMsg("m3")!!.isVoicePlay }
        // A second tap stops it.
        chat.row(2).findViewById<View>(R.id.o_audio).performClick()
        assertTrue(!voice.isPlay)
    }

    @Test
    fun aMessagePushedIntoTheOpenChatIsReadAndTheStoredUnreadShowsAfterARestart() {
        // Waits for the seed's two messages in group 501, so the unread count includes them before
        // the chat opens.
        waitUntil { DbDao.getInstance(RuntimeEnvironment.getApplication()).getMsgs("group501").size == 2 }
        val chat = open()
        // Opening the chat reads the friend's 6; the group's 2 stay unread.
        assertEquals(2, unreadCountLive.value)
        // A friend message from 10002 to the signed-in 10001, pushed on the im channel as an
        // im.msg event addressed to 10001.
        val row = JSONObject(mapOf("mid" to "m10", "type" to "friend", "from" to "10002", "to" to "10001", "content_type" to "txt", "content" to "开球了", "timestamp" to 1765900600))
        server.push("im", "im.msg", row, "10001")
        waitUntil { chat.mData.size == 10 }
        assertEquals("开球了", (chat.row(9) as TextView).text.toString())
        // It shows as received (orientation 0). The open chat keeps its stored unread at 0, and
        // the global count stays at the group's 2.
        assertEquals(0, chat.mData[9].orientation)
        assertEquals(0 to 2, DbDao.getInstance(chat).queryRecentChat("friend10002")!!.bean.unread_count to unreadCountLive.value)
        // A new start, its count back at 0, shows the stored unread on the contacts tab from the home tab.
        unreadCountLive.value = 0
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val badge = main.findViewById<LinearLayout>(R.id.main_tabs).getChildAt(4).findViewById<TextView>(R.id.tab_badge)
        assertEquals(Triple(0, View.VISIBLE, "2"), Triple(main.currentTab, badge.visibility, badge.text.toString()))
    }

    @Test
    fun aQuoteGoesOutAboveTheTextToBothSidesAndItsBarClears() {
        login(cacheUser = true)
        // The peer, signed in as 10002 on its own session, records the contents of every im.msg it
        // receives.
        val peer = Peer(server, "10002")
        val chat = open()
        val bar = chat.findViewById<TextView>(R.id.tv_quote)
        // Long-presses the given view, picks the quote item, sends the typed text and returns the
        // newest row's text: the quote in corner brackets, a newline, then the reply.
        fun quote(row: View, text: String): String {
            row.performLongClick()
            tapMenu("引用")
            chat.findViewById<EditText>(R.id.et_msg).setText(text)
            chat.findViewById<View>(R.id.tv_send).performClick()
            return (chat.row(chat.mData.size - 1) as TextView).text.toString()
        }
        // A text is quoted from its own menu, a picture by its kind, not its address.
        val sent = "「球评老张: 晚上看球吗」\n收到"
        // The friend's text is quoted under the friend's name, and the bar hides once the message
        // goes.
        assertEquals(sent to View.GONE, quote(chat.row(0), "收到") to bar.visibility)
        val picture = "「演示用户: [图片]」\n好图"
        // The long press lands on the image view inside row 1, one's own picture, which is quoted
        // by a picture placeholder under one's own name.
        assertEquals(picture, quote(chat.row(1).findViewById(R.id.ivMsgImg), "好图"))
        waitUntil { sent in peer.received && picture in peer.received }
        // One's own new message is named by one's own name; tapping the bar cancels a quote.
        chat.row(9).performLongClick()
        tapMenu("引用")
        // Row 9 is the first of the two messages just sent, so one's own name heads the bar.
        assertTrue(bar.visibility == View.VISIBLE && bar.text.startsWith("演示用户: 「"))
        bar.performClick()
        assertEquals(View.GONE to null, bar.visibility to chat.quote)
        peer.close()
    }

    @Test
    fun aForwardedPictureReachesTheFriendPickedInTheSearch() {
        val peer = Peer(server, "10003")
        // The contacts tab keeps the friends that the search goes through.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<LinearLayout>(R.id.main_tabs).getChildAt(4).performClick()
        waitUntil { DbDao.getDao(main).getFriends()!!.size == 5 }
        val chat = open()
        chat.row(1).findViewById<View>(R.id.ivMsgImg).performLongClick()
        tapMenu("转发")
        val search = Robolectric.buildActivity(SearchFriendActivity::class.java, shadowOf(chat).nextStartedActivity).setup().get()
        val list = search.findViewById<RecyclerView>(R.id.recyclerView)
        fun typed(text: String): List<String> {
            search.findViewById<EditText>(R.id.et_search).setText(text)
            list.measure(0, 0); list.layout(0, 0, 1080, 2000)
            return visibleTexts(list)
        }
        // By nickname (Bob's is 篮球小王) or remark; no match shows the empty state.
        assertEquals(listOf("Bob", "篮球在线"), typed("篮球"))
        typed("无此人")
        assertEquals(MultipleLayout.EMPTY, search.findViewById<MultipleLayout>(R.id.stateLayout).state)
        // A lowercase query still lists a row. Tapping the first row forwards the picture to 10003
        // and finishes the search.
        typed("bob")
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(search.isFinishing)
        // The peer receives the picture's stored content unchanged, and the recent chat with 10003
        // records an img.
        waitUntil { chat.mData[1].content in peer.received }
        assertEquals("img", DbDao.getInstance(chat).queryRecentChat("friend10003")!!.bean.last_message_type)
        peer.close()
    }

    @Test
    fun anUploadedFileIsStoredOnTheServerAndItsMessageSent() {
        val ctx = RuntimeEnvironment.getApplication()
        val file = File(ctx.cacheDir, "photo.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The message row is stored first under mid u1, the upload task's id; the upload's outcome
        // is then read back from that row.
        DbDao.getInstance(ctx).updateMsg(MsgBean().apply { mid = "u1"; type = "friend"; from = "10001"; to = "10002"; content_type = "img"; content = file.path })
        SocketThread.instance.addUploadTask(UploadTask("u1", "img", file.path))
        waitUntil { events.any { it is UploadEvent && it.id == "u1" } }
        // One's own message keeps its file; the friend gets the stored file's address.
        val sent = DbDao.getInstance(ctx).getMsg("u1")!!
        // Status 1 marks it sent, while the local copy still points to the cache file.
        assertEquals(1 to file.path, sent.status to sent.content)
        assertTrue(server.db.table("oss_files").size == 2)
        waitUntil { server.db.find("im_messages", "mid", "u1") != null }
        val url = server.db.find("im_messages", "mid", "u1")!!.getString("content")
        // The server's copy holds the uploaded file's address on the local server, keeping the png
        // extension, and the finished task is removed.
        assertTrue(url.startsWith("http://127.0.0.1:") && url.endsWith(".png"))
        assertTrue(!SocketThread.instance.hasUploadTask("u1"))
    }

    @Test
    fun anUploadWithoutATokenFails() {
        val ctx = RuntimeEnvironment.getApplication()
        DbDao.getInstance(ctx).updateMsg(MsgBean().apply { mid = "u2"; type = "friend"; from = "10001"; to = "10002"; content_type = "file" })
        // The callback is invoked directly with null in place of an upload token, without any
        // network.
        UploadFileCallback(UploadTask("u2", "file", "/nowhere"), SocketThread.instance)(null)
        val failed = events.filterIsInstance<UploadEvent>().single()
        // Exactly one UploadEvent is posted, with status 2 for the failure, and the stored message
        // gets the same status.
        assertEquals("u2" to 2, failed.id to failed.status)
        assertEquals(2, DbDao.getInstance(ctx).getMsg("u2")!!.status)
    }

    @Test
    fun aPickedPictureIsShownUploadedAndSentToTheFriend() {
        val chat = open()
        chat.findViewById<View>(R.id.tv_send_pic).performClick()
        // Sending a picture starts a GET_CONTENT pick for a result; answering it with a file URI
        // plays the user's choice.
        val pick = shadowOf(chat).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val file = File(chat.cacheDir, "goal.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // The row shows at once, sending, and follows the upload until the message is sent with the stored file.
        assertTrue(chat.row(9) is MsgPhoto)
        // While uploading, the row's parent holds the message view and a status label; once status
        // is 1, only the message view is left.
        assertEquals("发送中", ((chat.row(9).parent as ViewGroup).getChildAt(1) as TextView).text.toString())
        waitUntil { chat.mData[9].status == 1 }
        assertEquals(1, (chat.row(9).parent as ViewGroup).childCount)
        waitUntil { server.db.find("im_messages", "mid", chat.mData[9].mid) != null }
        val sent = server.db.find("im_messages", "mid", chat.mData[9].mid)!!
        assertTrue(sent.getString("content").startsWith("http://127.0.0.1:") && sent.getString("content").endsWith(".png"))
        assertEquals("10002", sent.getString("to"))
        assertEquals("img", DbDao.getInstance(chat).queryRecentChat("friend10002")!!.bean.last_message_type)
    }

    @Test
    fun aTypedTextIsShownAndSentToTheFriendAnEmptyOneIsNot() {
        val chat = open()
        // An empty input sends nothing, so there are still nine rows.
        chat.findViewById<View>(R.id.tv_send).performClick()
        assertEquals(9, chat.mData.size)
        chat.findViewById<EditText>(R.id.et_msg).setText("几点开球")
        chat.findViewById<View>(R.id.tv_send).performClick()
        // The sent text shows at once as one's own message (orientation 1) and the input is
        // cleared. The server later stores it addressed to 10002.
        assertEquals("几点开球" to 1, (chat.row(9) as TextView).text.toString() to chat.mData[9].orientation)
        assertEquals("", chat.findViewById<EditText>(R.id.et_msg).text.toString())
        waitUntil { server.db.find("im_messages", "content", "几点开球") != null }
        assertEquals("10002", server.db.find("im_messages", "content", "几点开球")!!.getString("to"))
    }

    @Test
    fun aReceivedFileOpensInTheFileViewerAndAVoiceViewerPlaysItsVoice() {
        val chat = open()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The first tap downloads the file, the next opens it.
        chat.row(4).performClick()
        waitUntil { File(chat.getExternalFilesDir("downFile"), "rules.pdf").exists() }
        chat.row(4).performClick()
        val viewer = Robolectric.buildActivity(FileBrowserActivity::class.java, shadowOf(chat).nextStartedActivity).setup().get()
        // The viewer lists the name, the platform's short size text for 18 bytes, and an open
        // button.
        assertEquals(listOf("rules.pdf", Formatter.formatShortFileSize(viewer, 18), "打开"), visibleTexts(viewer.window.decorView))

        val url = chat.mData[2].content
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(6000, 0))
        // The voice viewer gets the address and the length 6 as extras, and its title shows the
        // length. Tapping the title toggles playback of the viewer's own message on its audio
        // player.
        val voice = Robolectric.buildActivity(QuoteVoiceActivity::class.java, Intent().putExtra("path", url).putExtra("length", "6")).setup().get()
        val title = voice.findViewById<TextView>(R.id.tvTitle)
        assertEquals("语音 6\"", title.text.toString())
        title.performClick()
        assertTrue(voice.voice.isPlay && voice.audioPlayer.currentMsg() === voice.voice)
        title.performClick()
        assertTrue(!voice.voice.isPlay)
    }
}
