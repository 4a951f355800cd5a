package com.ixnelin.moment.module.contact.tags

import android.widget.TextView
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import org.jetbrains.anko.startActivity

/** The contact tags, with the history of messages sent to them. */
class TagActivity : BaseAct() {
    override fun getLayoutId() = R.layout.activity_tag

    override fun initListener() {
        findViewById<TextView>(R.id.tv_history).setOnClickListener { startActivity<TagSendHistoryActivity>() }
    }
}
