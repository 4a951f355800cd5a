package com.ixnelin.moment.module.home

import android.widget.TextView
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct

/** The match search that the home tab's search box opens. */
class SearchMatchActivity : BaseAct() {
    override fun getLayoutId() = R.layout.activity_plain

    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).setText(R.string.search_match)
    }
}
