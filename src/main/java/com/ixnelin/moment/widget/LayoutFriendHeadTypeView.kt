package com.ixnelin.moment.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ixnelin.moment.R

/** A header row of the contacts list (its title and icon from the layout) with a red count at its end. */
class LayoutFriendHeadTypeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val badge = TextView(context).apply {
        setBackgroundResource(R.drawable.bg_badge)
        setTextColor(0xFFFFFFFF.toInt())
        gravity = Gravity.CENTER
        visibility = View.GONE
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        addView(badge)
    }

    /** None for 0, "99+" above 99. */
    fun setCount(count: Int) {
        badge.visibility = if (count > 0) View.VISIBLE else View.GONE
        badge.text = if (count > 99) "99+" else count.toString()
    }
}
