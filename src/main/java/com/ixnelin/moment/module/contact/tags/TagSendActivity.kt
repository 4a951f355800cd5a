package com.ixnelin.moment.module.contact.tags

import android.widget.TextView
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct

/** Sending a message to a tag's members (the tag id under the extra key ""). */
class TagSendActivity : BaseAct() {
    override fun getLayoutId() = R.layout.activity_plain

    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("")
    }
}
