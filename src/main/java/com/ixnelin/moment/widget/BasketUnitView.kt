package com.ixnelin.moment.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.ixnelin.moment.R

/**
 * The period selector of a basketball match: tabs 1-4 (quarters) and 5 (overtime), shown up to the period reached
 * (childShowCount); the selected one is the period whose text live is listed. State 50 (half time) selects 2, states
 * above 4 select overtime, -1 (ended) selects 4.
 */
class BasketUnitView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    interface BasketChildListener {
        fun onItemClick(index: Int)
    }

    private var listener: BasketChildListener? = null
    var childShowCount = 1
        private set

    init {
        orientation = HORIZONTAL
        resources.getStringArray(R.array.basket_periods).forEachIndexed { i, title ->
            addView(TextView(context).apply {
                text = title
                gravity = Gravity.CENTER
                setOnClickListener { select(i + 1); listener?.onItemClick(i + 1) }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        show()
    }

    fun setChildListener(l: BasketChildListener) {
        listener = l
    }

    fun updateState(state: Int) = select(tabOf(state))

    /** [process] = the match state, [overtime] > 0 when overtime was played. */
    fun setTimeData(process: Int, overtime: Int) {
        childShowCount = if (overtime > 0) 5 else tabOf(process).coerceAtLeast(1)
        show()
    }

    fun increaseChildShowCount(state: Int) {
        if (state > childShowCount) {
            childShowCount = state.coerceAtMost(5)
            show()
        }
    }

    private fun tabOf(state: Int) = when {
        state == 50 -> 2
        state == -1 -> 4
        state > 4 -> 5
        else -> state
    }

    private fun select(tab: Int) {
        for (i in 0 until childCount) getChildAt(i).isSelected = i + 1 == tab
    }

    private fun show() {
        for (i in 0 until childCount) getChildAt(i).visibility = if (i < childShowCount) VISIBLE else GONE
    }
}
