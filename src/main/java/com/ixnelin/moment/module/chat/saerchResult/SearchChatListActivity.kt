package com.ixnelin.moment.module.chat.saerchResult

import android.widget.TextView
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct

/** The conversation around a found message ("key", "data" extras). */
class SearchChatListActivity : BaseAct() {
    override fun getLayoutId() = R.layout.activity_plain

    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("key")
    }
}
