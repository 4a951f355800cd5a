/*
 * Shows the content of the notice message passed as "data" as the plain layout's title.
 */
package com.ixnelin.moment.module.chat.group

import android.widget.TextView
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct

/** A group notice ("data" extra: the notice message). */
class GroupNoticeDetailsActivity : BaseAct() {
    override fun getLayoutId() = R.layout.activity_plain

    override fun initView() {
        // A missing extra, or one of another type, sets null text instead of throwing.
        findViewById<TextView>(R.id.tvTitle).text = (intent.getSerializableExtra("data") as? com.ixnelin.moment.entity.msg.MsgBean)?.content
    }
}
