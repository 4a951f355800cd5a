/*
 * Builds one page per news category from two parallel string arrays, ids and names, and makes the
 * last id the video feed. The PagerAdapter only attaches and detaches these prebuilt views, so
 * every page lives in `pages` for the fragment's lifetime. A swipe in the pager and the outer
 * tab's selection both lead to select, which tells every page the selected index.
 */
package com.ixnelin.moment.module.news

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixnelin.moment.R
import com.ixnelin.moment.base.BaseFrag
import com.ixnelin.moment.listener.TabSelectListener
import com.ixnelin.moment.widget.news.NewsContainerVideo
import com.ixnelin.moment.widget.news.NewsContainerView

/**
 * The news tab: a tab bar of the news categories over a pager of their pages, the last one the short-video
 * feed. Every page is told which one is selected (none while the news tab itself is hidden).
 */
class NewsFragment : BaseFrag(), TabSelectListener {
    private val pages = mutableListOf<View>()

    override fun getLayoutId() = R.layout.fragment_news

    override fun initView() {
        // Names are read by pager position, so this array must have at least as many entries as
        // ids.
        val ids = resources.getStringArray(R.array.news_cate_ids)
        val names = resources.getStringArray(R.array.news_cate_names)
        // Only the last index gets NewsContainerVideo, and every other index gets
        // NewsContainerView.
        ids.forEachIndexed { i, id ->
            pages += if (i == ids.lastIndex) NewsContainerVideo(requireActivity(), null, id, i)
            else NewsContainerView(requireActivity(), null, id, i)
        }
        val pager = requireView().findViewById<ViewPager>(R.id.news_pager)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = pages.size

            // Identity works because instantiateItem returns the page view itself as the key.
            override fun isViewFromObject(view: View, o: Any) = view === o

            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                pages[position].also { container.addView(it) }

            // Only detaches the view, which stays in `pages` for reuse.
            override fun destroyItem(container: ViewGroup, position: Int, o: Any) = container.removeView(o as View)

            override fun getPageTitle(position: Int) = names[position]
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = select(position)
        })
        requireView().findViewById<TabLayout>(R.id.news_tabs).setupWithViewPager(pager)
    }

    /**
     * Every page is cast to TabSelectListener, so a page that does not implement it would throw.
     */
    private fun select(index: Int) = pages.forEach { (it as TabSelectListener).onTabSelected(index) }

    /**
     * The argument is ignored. While hidden, -1 is sent so no page counts as selected, and
     * otherwise the pager's current item is sent.
     */
    override fun onTabSelected(p: Int) {
        select(if (isHidden) -1 else requireView().findViewById<ViewPager>(R.id.news_pager).currentItem)
    }
}
