package com.ixnelin.moment.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.ixnelin.moment.entity.OddsCompanyDetailsData
import com.ixnelin.moment.utils.TimeUtils

/**
 * One company's odds history under the e-sports index: a title (company and kind; index -1 the whole-game win,
 * 0 the whole-game handicap, n round n) and one line per change, newest first. Tapping it closes it.
 */
class OddCompanyDetailsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    init {
        orientation = VERTICAL
        visibility = GONE
        setOnClickListener { visibility = GONE }
    }

    fun showDetails(index: Int, data: OddsCompanyDetailsData, companyName: String?) {
        removeAllViews()
        val kind = when (index) {
            -1 -> "全局胜负"
            0 -> "全局让分"
            else -> "第${index}局"
        }
        addView(TextView(context).apply { text = "$companyName  $kind" })
        data.data.orEmpty().filter { it.company_name == companyName }.forEach {
            addView(TextView(context).apply {
                text = listOfNotNull(TimeUtils.formatTime(it.change_time), it.score, it.small_score, it.handicap).joinToString("  ")
            })
        }
        visibility = VISIBLE
    }
}
