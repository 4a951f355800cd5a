/*
 * Mirrors a ViewPager's pages as a scrollable row of inflated tabs. setViewPager builds one tab
 * per adapter page and hooks a page-change listener, so swipes move the selection, while tab
 * clicks set the pager's current item. Unread counts are kept by index in a map, so counts set
 * before the tabs exist are applied when setViewPager builds them.
 */
package com.ixnelin.moment.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.ixnelin.moment.R

/**
 * The live room's tab strip over a ViewPager: one tab per page (its title), the current one selected, an unread
 * badge per tab. A click goes to the page unless the interceptor refuses it.
 */
class PagerSlidingWithBg @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : HorizontalScrollView(context, attrs) {
    private val strip = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
    private var pager: ViewPager? = null
    private var interceptor: ((Int) -> Boolean)? = null
    private val unread = mutableMapOf<Int, Int>()
    private val pageListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) = select(position)
    }

    init {
        isHorizontalScrollBarEnabled = false
        addView(strip, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
    }

    fun setOnTabClickInterceptor(l: (Int) -> Boolean) {
        interceptor = l
    }

    fun setViewPager(viewPager: ViewPager?) {
        // Unhooks the previous pager first, so a switch leaves only one pager driving select. A
        // null argument only unhooks the listener and leaves the tabs as they are.
        pager?.removeOnPageChangeListener(pageListener)
        pager = viewPager ?: return
        viewPager.addOnPageChangeListener(pageListener)
        strip.removeAllViews()
        // The old tabs are already gone here, so with no adapter the strip stays empty and nothing
        // is selected.
        val adapter = viewPager.adapter ?: return
        for (i in 0 until adapter.count) {
            val tab = LayoutInflater.from(context).inflate(R.layout.item_live_tab, strip, false)
            tab.findViewById<TextView>(R.id.tvTabTitle).text = adapter.getPageTitle(i)
            // Without an interceptor, or when it returns true, the click switches pages; only an
            // explicit false blocks it.
            tab.setOnClickListener { if (interceptor?.invoke(i) != false) viewPager.currentItem = i }
            strip.addView(tab)
        }
        unread.forEach { (i, n) -> setUnreadCount(i, n) }
        select(viewPager.currentItem)
    }

    /** 0 or less hides the badge; above 99 shows "99+". */
    fun setUnreadCount(index: Int, count: Int) {
        // Stored even when the tab is missing, so a later setViewPager restores it.
        unread[index] = count
        val badge = strip.getChildAt(index)?.findViewById<TextView>(R.id.tvTabBadge) ?: return
        badge.visibility = if (count > 0) View.VISIBLE else View.GONE
        badge.text = if (count > 99) "99+" else "$count"
    }

    private fun select(position: Int) {
        for (i in 0 until strip.childCount) strip.getChildAt(i).isSelected = i == position
    }
}
