package com.ixnelin.moment.module.chat

import android.widget.TextView
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct

/** A file on the device ("path" extra). */
class FileBrowserActivity : BaseAct() {
    override fun getLayoutId() = R.layout.activity_plain

    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("path")
    }
}
