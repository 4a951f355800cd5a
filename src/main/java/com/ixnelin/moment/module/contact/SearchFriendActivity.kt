package com.ixnelin.moment.module.contact

import android.widget.TextView
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct

/** Searching friends ("type" extra). */
class SearchFriendActivity : BaseAct() {
    override fun getLayoutId() = R.layout.activity_plain

    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.contact_search)
    }
}
