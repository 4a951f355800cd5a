/*
 * Opens MainActivity, switches to the news tab by its title text and checks the NewsFragment's
 * category pages against the stub server's news table. openNewsTab must run before page, because
 * it assigns the lateinit pager. page sets currentItem, then waits until a NewsContainerView whose
 * position matches is attached, because the ViewPager adds its children asynchronously. Tests
 * cover the first page's banner and rows, a CommentChangedEvent raising one row's count, an empty
 * category, and loading more in pages of 20.
 */
package com.ixnelin.moment.module.news

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.fastjson.JSONObject
import com.ixnelin.moment.R
import com.ixnelin.moment.TestServer
import com.ixnelin.moment.core.adapter.BaseQuickAdapter
import com.ixnelin.moment.entity.NewsBean
import com.ixnelin.moment.event.CommentChangedEvent
import com.ixnelin.moment.module.MainActivity
import com.ixnelin.moment.stub.StubServer
import com.ixnelin.moment.visibleTexts
import com.ixnelin.moment.waitUntil
import com.ixnelin.moment.widget.MultipleLayout
import com.ixnelin.moment.widget.news.NewsContainerView
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The news tab and its category pages, from the replacement server's data. */
@RunWith(RobolectricTestRunner::class)
class NewsListTest {
    private lateinit var server: StubServer
    private lateinit var activity: MainActivity
    private lateinit var pager: ViewPager

    @Before
    fun start() {
        server = TestServer.fresh()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun openNewsTab() {
        val bar = activity.findViewById<LinearLayout>(R.id.main_tabs)
        (0 until bar.childCount).map { bar.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tab_title).text == "资讯" }.performClick()
        // single() fails unless exactly one NewsFragment is attached.
        pager = activity.supportFragmentManager.fragments.filterIsInstance<NewsFragment>().single()
            .requireView().findViewById(R.id.news_pager)
    }

    private fun page(i: Int): NewsContainerView {
        pager.currentItem = i
        // Pages are matched by their position field, not by child index, since a ViewPager's child
        // order need not follow page order.
        waitUntil { (0 until pager.childCount).any { (pager.getChildAt(it) as? NewsContainerView)?.position == i } }
        return (0 until pager.childCount).map { pager.getChildAt(it) }.filterIsInstance<NewsContainerView>().first { it.position == i }
    }

    private fun NewsContainerView.list() = findViewById<RecyclerView>(R.id.recyclerView)

    @Suppress("UNCHECKED_CAST")
    private fun NewsContainerView.adapter() = list().adapter as BaseQuickAdapter<NewsBean>

    @Test
    fun categoryPageShowsBannerAndNewsAndOpensTheDetail() {
        openNewsTab()
        val first = page(0)
        waitUntil { first.adapter().data.isNotEmpty() && first.findViewById<View>(R.id.bannerLayout).visibility == View.VISIBLE }
        // Page 0 lists all three seeded news items, in this order.
        assertEquals(listOf("501", "502", "503"), first.adapter().data.map { it.id })
        assertEquals(2, first.findViewById<com.youth.banner.Banner<*, *>>(R.id.banner).adapter.realCount)
        // Adapter position 1 is data item 0 (501), as the click below shows, so position 0 is
        // taken by a header.
        waitUntil { first.list().findViewHolderForAdapterPosition(1) != null }
        val texts = visibleTexts(first)
        // The comment count renders joined to its suffix, "3评论". Passing texts as the message
        // prints every visible text if the check fails.
        assertTrue(texts.toString(), texts.contains("曼城主场战平阿森纳 积分榜悬念延续") && texts.contains("3评论") && texts.contains("球评老张"))
        first.list().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(NewsDetailsActivity::class.java.name, intent.component!!.className)
        // The detail reads the id under the same key the list sends.
        assertEquals("501", intent.getStringExtra(""))
    }

    @Test
    fun commentEventCountsUpTheRow() {
        openNewsTab()
        val first = page(0)
        waitUntil { first.adapter().data.isNotEmpty() }
        // The assertions follow without a wait, so the row's count must change before post
        // returns. Only 502 rises, to "1"; 501 keeps "3".
        EventBus.getDefault().post(CommentChangedEvent("502"))
        assertEquals("1", first.adapter().data.first { it.id == "502" }.comments)
        assertEquals("3", first.adapter().data.first { it.id == "501" }.comments)
    }

    @Test
    fun otherPagesLoadWhenSelectedAndShowTheEmptyState() {
        openNewsTab()
        val empty = page(1)
        // The base data has no news for the second category, so the layout reaches EMPTY and the
        // banner stays gone.
        waitUntil { empty.findViewById<MultipleLayout>(R.id.transLayout).state == MultipleLayout.EMPTY }
        assertEquals(View.GONE, empty.findViewById<View>(R.id.bannerLayout).visibility)
    }

    @Test
    fun loadMoreAppendsTheNextPageUntilTheLast() {
        val news = server.db.table("news")
        // Adds 25 rows to cate_id 2, which page 1 shows. created_at falls as i grows, so 快讯1 is
        // the newest and comes first.
        for (i in 1..25) news.add(JSONObject(mapOf<String, Any>("id" to "9$i", "cate_id" to "2", "title" to "快讯$i", "created_at" to 1748700000 - i, "member_id" to "10002")))
        openNewsTab()
        val p = page(1)
        // The first request returns 20 rows and leaves the state READY, so more may load.
        waitUntil { p.adapter().data.size == 20 }
        assertEquals(BaseQuickAdapter.ELoadState.READY, p.adapter().loadState)
        // Scrolling to the last item asks for the next page. It returns the 5 remaining rows (20 +
        // 5 = 25), and a page shorter than 20 sets the state to EMPTY.
        p.list().scrollToPosition(p.adapter().itemCount - 1)
        waitUntil { p.adapter().data.size == 25 }
        assertEquals("快讯1", p.adapter().data[0].title)
        assertEquals("快讯25", p.adapter().data[24].title)
        assertEquals(BaseQuickAdapter.ELoadState.EMPTY, p.adapter().loadState)
    }
}
