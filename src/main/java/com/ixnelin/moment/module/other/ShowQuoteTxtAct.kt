/*
 * Shows the "content" extra as the title text, and a missing extra leaves it blank.
 */
package com.ixnelin.moment.module.other

import android.widget.TextView
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct

/** A text message in full ("content" extra). */
class ShowQuoteTxtAct : BaseAct() {
    override fun getLayoutId() = R.layout.activity_plain

    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("content")
    }
}
