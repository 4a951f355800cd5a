/*
 * Splits a horizontal bar between two child views by layout weight, with the weights set from the
 * two values.
 */
package com.ixnelin.moment.widget.ball

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/** A bar split between home (blue, left) and away (red, right) by their values; grey when both are 0. */
class BallRateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val home = View(context).apply { setBackgroundColor(Color.parseColor("#6879E7")) }
    private val away = View(context).apply { setBackgroundColor(Color.parseColor("#FF6B56")) }

    init {
        orientation = HORIZONTAL
        setBackgroundColor(Color.parseColor("#D9D9D9"))
        // Both children start with weight 0 and width 0, so until setData only the grey background
        // shows; the same holds when both values are 0.
        addView(home, LayoutParams(0, LayoutParams.MATCH_PARENT, 0f))
        addView(away, LayoutParams(0, LayoutParams.MATCH_PARENT, 0f))
    }

    /**
     * For example, values 3 and 1 give home three quarters of the width and away one quarter.
     */
    fun setData(homeValue: Int, awayValue: Int) {
        (home.layoutParams as LayoutParams).weight = homeValue.toFloat()
        (away.layoutParams as LayoutParams).weight = awayValue.toFloat()
        requestLayout()
    }
}
