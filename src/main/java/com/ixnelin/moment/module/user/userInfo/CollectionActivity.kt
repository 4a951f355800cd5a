/*
 * Switches between the followed anchors and the fans by replacing the single fragment in
 * fl_container, with each fragment tagged by its tab index.
 */
package com.ixnelin.moment.module.user.userInfo

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.module.user.userInfo.attention.FragUserAttention
import com.ixnelin.moment.module.user.userInfo.attention.FragUserFans

/** The user's follows: two tabs, the anchors the user follows and the user's fans. */
class CollectionActivity : BaseAct() {
    /**
     * Lazy, so the lookup runs only after the layout has been set.
     */
    private val tabs by lazy { listOf(findViewById<TextView>(R.id.tv_tab_attention), findViewById<TextView>(R.id.tv_tab_fans)) }

    override fun getLayoutId() = R.layout.activity_collection

    override fun initView() {
        tabs.forEachIndexed { i, tab -> tab.setOnClickListener { select(i) } }
        select(0)
    }

    fun select(index: Int) {
        val tag = "list$index"
        // A fragment found under "list0" or "list1" is reused. Otherwise index 0 builds the
        // attention list and any other index builds the fans list.
        val fragment: Fragment = supportFragmentManager.findFragmentByTag(tag) ?: if (index == 0) FragUserAttention() else FragUserFans()
        // commitNow applies the swap at once, before the tab states are updated.
        supportFragmentManager.beginTransaction().replace(R.id.fl_container, fragment, tag).commitNow()
        tabs.forEachIndexed { i, tab -> tab.isSelected = i == index }
    }
}
