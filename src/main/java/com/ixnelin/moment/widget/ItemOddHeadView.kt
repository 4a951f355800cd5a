package com.ixnelin.moment.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.ixnelin.moment.entity.BallOddSData

/**
 * One summary row over the odds list (its label is the view's tag, e.g. 最高): opening a, b, c and live d, e, f,
 * the live values coloured up red / down green like the company rows.
 */
class ItemOddHeadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val cells = List(7) { TextView(context).apply { gravity = Gravity.CENTER } }

    init {
        orientation = HORIZONTAL
        cells.forEach { addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
        cells[0].text = tag?.toString()
    }

    fun setOddData(data: BallOddSData, tournamentType: String?) {
        val values = listOf(data.a, data.b, data.c, data.d, data.e, data.f)
        // For basketball a and d stay blank, as in the company rows.
        values.forEachIndexed { i, v -> cells[i + 1].text = if (tournamentType == "2" && i % 3 == 0) "" else v ?: "" }
        listOf(data.changeStatusD, data.changeStatusE, data.changeStatusF).forEachIndexed { i, change ->
            cells[i + 4].setTextColor(Color.parseColor(if (change > 0) "#E34D59" else if (change < 0) "#00A870" else "#666666"))
        }
    }
}
