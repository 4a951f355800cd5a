package com.ixnelin.moment.module

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.event.LoginEvent
import com.ixnelin.moment.server.SocketClient
import com.ixnelin.moment.server.SocketThread
import com.ixnelin.moment.listener.TabSelectListener
import com.ixnelin.moment.module.home.HomeFragment
import com.ixnelin.moment.module.match.ScoreFrag
import com.ixnelin.moment.module.news.NewsFragment
import com.ixnelin.moment.module.contact.ContactListFrag
import com.ixnelin.moment.module.contact.RecentChatFrag
import app.moment.common.ui.VisibilityListener
import com.ixnelin.moment.module.user.userInfo.UserFrag
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** The main screen: the app's top-level tabs, each a fragment, with a tab bar that carries badges. */
class MainActivity : BaseAct() {
    private val tabs: List<Pair<Int, () -> Fragment>> = listOf(
        R.string.tab_home to { HomeFragment() },
        R.string.tab_score to { ScoreFrag() },
        R.string.tab_news to { NewsFragment() },
        R.string.tab_me to { UserFrag() },
        R.string.tab_contact to { ContactListFrag() },
        R.string.contact_recent to { RecentChatFrag() },
    )
    /** The tabs in the bar; the pages after them are opened by name (TypeFragment.Recent from the contacts). */
    private val barSize = TypeFragment.Recent.ordinal
    /** The tab that shows each badge: badge 0, ContactListFrag's count, is the contacts tab's. */
    private val badgeTabs = intArrayOf(TypeFragment.Contact.ordinal)
    private val fragments = arrayOfNulls<Fragment>(tabs.size)
    var currentTab = -1
        private set

    override fun getLayoutId() = R.layout.activity_main

    override fun initView() {
        instance = this
        val bar = findViewById<LinearLayout>(R.id.main_tabs)
        tabs.take(barSize).forEachIndexed { index, (title, _) ->
            val tab = LayoutInflater.from(this).inflate(R.layout.item_main_tab, bar, false)
            tab.findViewById<TextView>(R.id.tab_title).setText(title)
            tab.setOnClickListener { selectTab(index) }
            bar.addView(tab)
        }
        // The contacts page is built at start, hidden, so that its badge shows on any tab.
        supportFragmentManager.beginTransaction().also { it.hide(page(TypeFragment.Contact.ordinal, it)) }.commitNow()
        selectTab(0)
        if (App.uid != null) SocketThread.instance.connect()
        EventBus.getDefault().register(this)
    }

    /** Signing in joins the chat channel; a socket opened signed out opens again first, with the new session. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: LoginEvent) {
        if (!event.isLoggedIn) return
        SocketClient.reconnect()
        SocketThread.instance.connect()
    }

    /** Back on the Recent page returns to the contacts tab it was opened from. */
    override fun onBackPressed() {
        if (currentTab == TypeFragment.Recent.ordinal) selectTab(TypeFragment.Contact) else super.onBackPressed()
    }

    fun selectTab(index: Int) {
        val tx = supportFragmentManager.beginTransaction()
        fragments.forEachIndexed { i, f -> if (i != index && f != null) tx.hide(f) }
        tx.show(page(index, tx)).commitNow()
        currentTab = index
        val bar = findViewById<LinearLayout>(R.id.main_tabs)
        for (i in 0 until bar.childCount) bar.getChildAt(i).isSelected = i == index
        fragments.forEach { (it as? TabSelectListener)?.onTabSelected(index) }
        fragments.forEachIndexed { i, f -> (f as? VisibilityListener)?.onVisibilityChanged(if (i == index) 1 else 0) }
    }

    /** The page at [index], added by [tx] the first time. */
    private fun page(index: Int, tx: FragmentTransaction) = fragments[index] ?: tabs[index].second().also {
        fragments[index] = it
        tx.add(R.id.main_container, it, "tab$index")
    }

    /** The page of that name, when MainActivity has it (TypeFragment follows the pages' order). */
    fun selectTab(type: TypeFragment) {
        if (type.ordinal < tabs.size) selectTab(type.ordinal)
    }

    /** The red count of badge [index] on its tab; none for 0, "99+" above 99. */
    fun setTabBadge(index: Int, count: Int) {
        val badge = findViewById<LinearLayout>(R.id.main_tabs).getChildAt(badgeTabs[index])?.findViewById<TextView>(R.id.tab_badge) ?: return
        badge.visibility = if (count > 0) android.view.View.VISIBLE else android.view.View.GONE
        badge.text = if (count > 99) "99+" else count.toString()
    }

    override fun onDestroy() {
        if (instance === this) instance = null
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    companion object {
        var instance: MainActivity? = null
    }
}
