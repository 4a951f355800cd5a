package com.ixnelin.moment.module.live

import android.view.View
import android.widget.TextView
import com.ixnelin.moment.R
import com.ixnelin.moment.callback.NetCallback
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.entity.OddsData
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.ItemOddHeadView

/**
 * One company's odds of one kind for a match (extras tournamentId, companyId, oddsType, tournamentType), from the
 * match's odds: the company as the title, its initial and live values as a row of the odds table; BallOddView opens it.
 */
class OddDetailsActivity : BaseAct() {
    override fun getLayoutId() = R.layout.activity_odd_details

    override fun initView() {
        OkClientHelper.get(this, "match_odds?tournament_id=${intent.getStringExtra("tournamentId")}", OddsData::class.java, object : NetCallback {
            override fun onSuccess(result: Any?) {
                val data = (result as OddsData).data
                val odd = listOfNotNull(data?.asia, data?.eu, data?.bs).flatten()
                    .firstOrNull { it.company_id == intent.getStringExtra("companyId") && it.type == intent.getStringExtra("oddsType") }
                findViewById<View>(R.id.emptyOddData).visibility = if (odd == null) View.VISIBLE else View.GONE
                odd ?: return
                findViewById<TextView>(R.id.tvTitle).text = odd.company_name
                // Each live value against its initial one: up red, down green.
                odd.changeStatusD = change(odd.d, odd.a)
                odd.changeStatusE = change(odd.e, odd.b)
                odd.changeStatusF = change(odd.f, odd.c)
                // As in the table, basketball's eu odds leave a and d blank.
                findViewById<ItemOddHeadView>(R.id.odd_row).apply { visibility = View.VISIBLE }
                    .setOddData(odd, intent.getStringExtra("tournamentType").takeIf { odd.type == "2" })
            }
        })
    }

    private fun change(live: String?, initial: String?) =
        live?.toDoubleOrNull()?.let { l -> initial?.toDoubleOrNull()?.let { l.compareTo(it) } } ?: 0
}
