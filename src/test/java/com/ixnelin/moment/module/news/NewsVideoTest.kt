/*
 * Signs in before building MainActivity, then reaches the short-video feed at news pager item 3.
 * It checks the ViewPager2 of video cards, playback, likes, comment counts, loading more, and
 * CommentListActivity. feed taps the news tab, selects item 3 and waits until the single
 * NewsContainerVideo child is attached, so each feed test calls it first. The like and comment
 * controls belong to the container, not to a card, and show the counts of whichever card is
 * current. Counts are compared as strings.
 */
package com.ixnelin.moment.module.news

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.fastjson.JSONObject
import com.ixnelin.moment.R
import com.ixnelin.moment.TestServer
import com.ixnelin.moment.core.App
import com.ixnelin.moment.event.CommentChangedEvent
import com.ixnelin.moment.module.MainActivity
import com.ixnelin.moment.module.user.login.LoginActivity
import com.ixnelin.moment.stub.StubServer
import com.ixnelin.moment.utils.Prefs
import com.ixnelin.moment.visibleTexts
import com.ixnelin.moment.waitUntil
import com.ixnelin.moment.widget.SampleCoverVideo
import com.ixnelin.moment.widget.news.NewsContainerVideo
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer
import org.greenrobot.eventbus.EventBus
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

/** The short-video feed of the news tab; and the comment list it opens. */
@RunWith(RobolectricTestRunner::class)
class NewsVideoTest {
    private lateinit var server: StubServer
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        server = TestServer.fresh()
        // With a token set in advance, like_ll changes the count instead of sending the user to
        // sign-in.
        Prefs.putString(RuntimeEnvironment.getApplication(), "token", "t-demo")
        App.uid = "10001"
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun feed(): NewsContainerVideo {
        val bar = activity.findViewById<LinearLayout>(R.id.main_tabs)
        (0 until bar.childCount).map { bar.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tab_title).text == "资讯" }.performClick()
        val pager = activity.supportFragmentManager.fragments.filterIsInstance<NewsFragment>().single()
            .requireView().findViewById<ViewPager>(R.id.news_pager)
        pager.currentItem = 3
        waitUntil { (0 until pager.childCount).any { pager.getChildAt(it) is NewsContainerVideo } }
        return (0 until pager.childCount).map { pager.getChildAt(it) }.filterIsInstance<NewsContainerVideo>().single()
    }

    private fun NewsContainerVideo.cards() = findViewById<ViewPager2>(R.id.behind_content_gs)

    private fun NewsContainerVideo.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun feedShowsTheVideosWithTheirCountsAndLikes() {
        val f = feed()
        waitUntil { f.cards().adapter!!.itemCount == 2 }
        // The card's video plays from the server.
        val cards = f.cards().getChildAt(0) as RecyclerView
        waitUntil { cards.findViewHolderForAdapterPosition(0) != null }
        val video = cards.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<SampleCoverVideo>(R.id.video)
        video.findViewById<View>(R.id.start).performClick()
        // Playing is reached only once the player has loaded the card's video from the server.
        waitUntil { video.currentState == GSYVideoPlayer.CURRENT_STATE_PLAYING }
        assertEquals("1", f.text(R.id.tv_like))
        assertEquals("1", f.text(R.id.tv_comment))
        assertFalse(f.findViewById<View>(R.id.like_ll).isSelected)
        // One tap takes the like count from 1 to 2 and selects the control; the next tap restores
        // both.
        f.findViewById<View>(R.id.like_ll).performClick()
        waitUntil { f.text(R.id.tv_like) == "2" }
        assertTrue(f.findViewById<View>(R.id.like_ll).isSelected)
        f.findViewById<View>(R.id.like_ll).performClick()
        waitUntil { f.text(R.id.tv_like) == "1" }
        assertFalse(f.findViewById<View>(R.id.like_ll).isSelected)
        // The second card binds its own counts.
        f.cards().currentItem = 1
        // Checked right after currentItem changes, without waiting, so the container rebinds its
        // counters on the page change itself.
        assertEquals("0", f.text(R.id.tv_like))
        assertEquals("0", f.text(R.id.tv_comment))
    }

    @Test
    fun commentOpensTheCommentListAndCountsFollowNewComments() {
        val f = feed()
        waitUntil { f.cards().adapter!!.itemCount == 2 }
        f.findViewById<View>(R.id.comment_ll).performClick()
        // The comment control starts CommentListActivity with the current card's id, 601, under
        // the extra "id".
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(CommentListActivity::class.java.name, intent.component!!.className)
        assertEquals("601", intent.getStringExtra("id"))
        EventBus.getDefault().post(CommentChangedEvent("601"))
        // The event for 601 raises the visible comment count from 1 to 2 without reopening
        // anything.
        assertEquals("2", f.text(R.id.tv_comment))
    }

    @Test
    fun theLastCardLoadsTheNextFullPage() {
        val news = server.db.table("news")
        // The 23 added rows plus the 2 seeded cards in cate_id 4 make 25: a full first page of 20,
        // then 5.
        for (i in 1..23) news.add(JSONObject(mapOf<String, Any>("id" to "8$i", "cate_id" to "4", "title" to "短视频$i", "created_at" to 1748700000 - i, "member_id" to "10002")))
        val f = feed()
        waitUntil { f.cards().adapter!!.itemCount == 20 }
        // Index 19 is the last loaded card; reaching it asks for the next page.
        f.cards().currentItem = 19
        waitUntil { f.cards().adapter!!.itemCount == 25 }
        // The second page was short: the last card asks for no more.
        f.cards().currentItem = 24
        // The sleep and the always-true wait give any request from card 24 time to finish and
        // reach the main looper before the count is checked.
        Thread.sleep(300)
        waitUntil { true }
        assertEquals(25, f.cards().adapter!!.itemCount)
    }

    @Test
    fun commentListShowsAndAddsComments() {
        // Opened directly with the extras the feed passes, plus the current comment count "1" and
        // a memberId.
        val a = Robolectric.buildActivity(CommentListActivity::class.java,
            Intent().putExtra("id", "601").putExtra("comments", "1").putExtra("memberId", "10003")).setup().get()
        val list = a.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.adapter!!.itemCount == 1 && list.findViewHolderForAdapterPosition(0) != null }
        assertTrue(visibleTexts(list).containsAll(listOf("第一个进球太漂亮了", "篮球小王", "作者")))
        a.findViewById<EditText>(R.id.et_comment).setText("精彩")
        a.findViewById<View>(R.id.tv_send).performClick()
        waitUntil { list.adapter!!.itemCount == 2 }
        // The header count starts from the comments extra, 1, and becomes 2 after the send.
        assertEquals("2", a.findViewById<TextView>(R.id.tv_comment_count).text.toString())
        // A comment posted here is stored with list_id set to the opened id.
        assertEquals("601", server.db.where("news_comments") { it["content"] == "精彩" }.single().getString("list_id"))
        // Signed out, a comment's like asks for sign-in.
        Prefs.putString(a, "token", "")
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ll_comment_like).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }
}
