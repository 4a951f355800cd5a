package com.ixnelin.moment.module.other

import android.widget.TextView
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct

/** A voice message ("path", "length" extras). */
class QuoteVoiceActivity : BaseAct() {
    override fun getLayoutId() = R.layout.activity_plain

    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("path")
    }
}
