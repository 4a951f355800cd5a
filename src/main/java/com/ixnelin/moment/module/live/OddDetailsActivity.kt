package com.ixnelin.moment.module.live

import android.widget.TextView
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct

/** One company's odds of a match (extras tournamentId, companyId, oddsType, tournamentType); BallOddView opens it. */
class OddDetailsActivity : BaseAct() {
    override fun getLayoutId() = R.layout.activity_plain

    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text =
            listOfNotNull(intent.getStringExtra("tournamentId"), intent.getStringExtra("companyId"), intent.getStringExtra("oddsType")).joinToString(" · ")
    }
}
