/*
 * Drives NewsDetailsActivity under Robolectric against the stub server from TestServer.fresh(). It
 * checks the article, the related-news rows, the comment list, likes, new comments and replies.
 * Each test gets its activity from open, which waits until the adapter holds the expected number
 * of CommentBean rows and exactly two title rows. Only after that do clicks and assertions run. An
 * Events subscriber is registered on the default EventBus before each test and unregistered after
 * it. It records the id of every CommentChangedEvent, so tests can check which article a comment
 * or reply announced. Signing in only writes a token to Prefs and sets App.uid.
 */
package com.ixnelin.moment.module.news

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixnelin.moment.R
import com.ixnelin.moment.TestServer
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.adapter.BaseQuickAdapter
import com.ixnelin.moment.entity.BaseTitleData
import com.ixnelin.moment.entity.CommentBean
import com.ixnelin.moment.entity.NewsBean
import com.ixnelin.moment.event.CommentChangedEvent
import com.ixnelin.moment.module.user.login.LoginActivity
import com.ixnelin.moment.stub.StubServer
import com.ixnelin.moment.utils.Prefs
import com.ixnelin.moment.visibleTexts
import com.ixnelin.moment.waitUntil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The news detail (article, related news, comments, likes, replies), every call through its presenter. */
@RunWith(RobolectricTestRunner::class)
class NewsDetailsTest {
    /**
     * Keeps ids in arrival order and keeps duplicates, so an assertion of exactly listOf("501")
     * also proves that a single event was posted.
     */
    class Events {
        val ids = mutableListOf<String?>()

        @Subscribe
        fun on(e: CommentChangedEvent) {
            ids += e.id
        }
    }

    private lateinit var server: StubServer
    private val events = Events()

    @Before
    fun start() {
        server = TestServer.fresh()
        // Registration comes before any activity is built, so events posted while the activity
        // loads or posts are also captured.
        EventBus.getDefault().register(events)
    }

    @After
    fun stop() = EventBus.getDefault().unregister(events)

    private fun signIn() {
        // The server-side checks below expect this uid: a posted comment is stored with member_id
        // "10001".
        Prefs.putString(RuntimeEnvironment.getApplication(), "token", "t-demo")
        App.uid = "10001"
    }

    /**
     * The defaults open article 501 with its two top-level comments. Callers whose data has more
     * comments must pass the exact count, because the wait compares counts with ==.
     */
    private fun open(id: String = "501", comments: Int = 2): NewsDetailsActivity {
        val a = Robolectric.buildActivity(NewsDetailsActivity::class.java, Intent().putExtra("", id)).setup().get()
        // The two isTitle rows are the related news 502 and 503, as the first test asserts.
        waitUntil { a.rows().count { it is CommentBean } == comments && a.rows().count { it.isTitle } == 2 }
        return a
    }

    @Suppress("UNCHECKED_CAST")
    private fun NewsDetailsActivity.rows() = (list().adapter as BaseQuickAdapter<BaseTitleData>).data

    private fun NewsDetailsActivity.list() = findViewById<RecyclerView>(R.id.recyclerView)

    private fun NewsDetailsActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Maps a data index to adapter position index + 1; adapter position 0 is the article header,
     * which shows the article title. Scrolling comes first because
     * findViewHolderForAdapterPosition returns null for positions that are not bound.
     */
    private fun NewsDetailsActivity.row(index: Int): View {
        list().scrollToPosition(index + 1)
        waitUntil { list().findViewHolderForAdapterPosition(index + 1) != null }
        return list().findViewHolderForAdapterPosition(index + 1)!!.itemView
    }

    /**
     * Gives -1 when no comment has that id. Callers look the index up again each time, because
     * posting shifts the rows down.
     */
    private fun NewsDetailsActivity.comment(id: String) = rows().indexOfFirst { it is CommentBean && it.id == id }

    /**
     * The same send posts a reply instead of a comment once a comment's tv_reply was tapped, as
     * the reply test shows.
     */
    private fun NewsDetailsActivity.send(text: String) {
        findViewById<EditText>(R.id.et_comment).setText(text)
        findViewById<View>(R.id.tv_send).performClick()
    }

    @Test
    fun showsTheArticleRelatedNewsAndComments() {
        val a = open()
        // The header reads 3 while the list holds two top-level comments. The count covers comment
        // 1's reply, which the list only loads when its reply row is tapped.
        waitUntil { a.text(R.id.tv_comment_count) == "3" }
        assertEquals(listOf("502", "503"), a.rows().filter { it.isTitle }.map { (it as NewsBean).id })
        // Newest comment first, below the comment-count row.
        val center = a.rows().indexOfFirst { it.isCenter }
        // Everything after the count row is a comment, with id 2 before id 1.
        assertEquals(listOf("2", "1"), a.rows().drop(center + 1).map { (it as CommentBean).id })
        assertEquals("3", a.rows()[center].commentsSize)
        assertEquals("1", a.text(R.id.tv_like_count))
        assertTrue(visibleTexts(a.row(center)).contains("3"))
        assertTrue(visibleTexts(a.row(a.comment("1"))).containsAll(listOf("这场打得真精彩", "篮球小王", "1")))
        a.list().scrollToPosition(0)
        waitUntil { a.list().findViewHolderForAdapterPosition(0) != null }
        assertTrue(visibleTexts(a.list().findViewHolderForAdapterPosition(0)!!.itemView).contains("曼城主场战平阿森纳 积分榜悬念延续"))
        // A related news row opens its own detail under the same key.
        a.row(0).performClick()
        // nextStartedActivity pops the detail intent that the related-news click started, carrying
        // 502.
        assertEquals("502", shadowOf(a).nextStartedActivity.getStringExtra(""))
    }

    @Test
    fun likeTogglesTheArticleAndItsCount() {
        signIn()
        val a = open()
        a.findViewById<View>(R.id.ll_like).performClick()
        // The count goes 1 to 2 on the first tap and back to 1 on the second, and isSelected
        // follows it.
        waitUntil { a.text(R.id.tv_like_count) == "2" }
        assertTrue(a.findViewById<View>(R.id.ll_like).isSelected)
        a.findViewById<View>(R.id.ll_like).performClick()
        waitUntil { a.text(R.id.tv_like_count) == "1" }
        assertFalse(a.findViewById<View>(R.id.ll_like).isSelected)
        // After the on-off pair, news_likes still holds one row for 501, matching the starting
        // count of 1.
        assertTrue(server.db.where("news_likes") { it["news_id"] == "501" }.size == 1)
    }

    @Test
    fun likeTogglesAComment() {
        signIn()
        val a = open()
        a.row(a.comment("2")).findViewById<View>(R.id.ll_comment_like).performClick()
        // is_like is a string. Comment 2 reads "1" after its tap; comment 1 reads "2" after its
        // tap.
        waitUntil { (a.rows()[a.comment("2")] as CommentBean).is_like == "1" }
        assertEquals("1", (a.rows()[a.comment("2")] as CommentBean).likes?.likes)
        a.row(a.comment("1")).findViewById<View>(R.id.ll_comment_like).performClick()
        waitUntil { (a.rows()[a.comment("1")] as CommentBean).is_like == "2" }
    }

    @Test
    fun postedCommentGoesBelowTheCountRowAndCountsUp() {
        signIn()
        val a = open()
        // Waiting for the loaded count first means the 4 asserted below is 3 plus the new comment,
        // not a count racing the initial load.
        waitUntil { a.text(R.id.tv_comment_count) == "3" }
        a.send("好球")
        waitUntil { a.rows().any { it is CommentBean && it.content == "好球" } }
        val center = a.rows().indexOfFirst { it.isCenter }
        assertEquals("好球", (a.rows()[center + 1] as CommentBean).content)
        assertEquals("4", a.text(R.id.tv_comment_count))
        assertEquals("4", a.rows()[center].commentsSize)
        assertTrue(visibleTexts(a.row(center + 1)).contains("好球"))
        // One event carries the article id 501, not the new comment's id.
        assertEquals(listOf("501"), events.ids)
        assertEquals("10001", server.db.where("news_comments") { it["content"] == "好球" }.single().getString("member_id"))
    }

    @Test
    fun ownCommentShowsTheNameOfTheAccountSignedInLast() {
        // Round 0 expects 2 comments and round 1 expects 3, because round 0's comment stays in the
        // same server db.
        listOf("demo" to "演示用户", "laozhang" to "球评老张").forEachIndexed { round, (account, name) ->
            val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            login.findViewById<EditText>(R.id.etAccount).setText(account)
            login.findViewById<View>(R.id.tvLogin).performClick()
            waitUntil { login.isFinishing }
            // Each sign-in's own comment goes first, under the count row, with that account's name.
            val a = open(comments = 2 + round)
            a.send(account)
            waitUntil { a.rows().any { it is CommentBean && it.content == account } }
            // The first row below the count row must carry this round's account and name, even
            // though another account signed in earlier in the same process.
            assertTrue(visibleTexts(a.row(a.rows().indexOfFirst { it.isCenter } + 1)).containsAll(listOf(account, name)))
        }
    }

    @Test
    fun replyIsPostedUnderItsCommentAndRepliesExpand() {
        signIn()
        val a = open()
        waitUntil { a.text(R.id.tv_comment_count) == "3" }
        // After this tap, send stores a row with pid "2", raises comment 2's comments field to 1
        // and takes the header count from 3 to 4.
        a.row(a.comment("2")).findViewById<View>(R.id.tv_reply).performClick()
        a.send("说得对")
        waitUntil { (a.rows()[a.comment("2")] as CommentBean).comments == 1 }
        assertEquals("4", a.text(R.id.tv_comment_count))
        assertEquals("2", server.db.where("news_comments") { it["content"] == "说得对" }.single().getString("pid"))
        assertEquals(listOf("501"), events.ids)
        // Comment 1 has one reply: tapping its reply row loads and shows it.
        a.row(a.comment("1")).findViewById<View>(R.id.cl_reply).performClick()
        waitUntil { (a.rows()[a.comment("1")] as CommentBean).childList?.size == 1 }
        val replies = a.row(a.comment("1")).findViewById<RecyclerView>(R.id.rv_reply)
        waitUntil { replies.visibility == View.VISIBLE && replies.adapter?.itemCount == 1 }
    }

    @Test
    fun signedOutUserIsSentToSignInAndNothingIsPosted() {
        // A null token is the signed-out state, even though earlier tests may have set one.
        Prefs.putString(RuntimeEnvironment.getApplication(), "token", null)
        val a = open()
        a.send("好球")
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        a.findViewById<View>(R.id.ll_like).performClick()
        // The sign-in intent was already popped above, so null means the like click started
        // nothing.
        assertEquals(null, shadowOf(a).nextStartedActivity)
        // The table still holds only its initial four rows, so nothing from the attempted send was
        // stored.
        assertEquals(4, server.db.table("news_comments").size)
    }
}
