package com.ixnelin.moment.module.home

import android.widget.TextView
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct

/** A replay ("url" extra); the home tab opens it for rooms that are not live. */
class ReplayActivity : BaseAct() {
    override fun getLayoutId() = R.layout.activity_plain

    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("url")
    }

    override fun onDestroy() {
        super.onDestroy()
        shareElements().clear()
    }
}
