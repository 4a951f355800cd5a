package com.ixnelin.moment.widget.ball

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/** One period's score column: home above, away below; a null side keeps its value. */
class BasketPartScoreView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val home = TextView(context).apply { gravity = Gravity.CENTER; text = "0" }
    val away = TextView(context).apply { gravity = Gravity.CENTER; text = "0" }

    init {
        orientation = VERTICAL
        addView(home, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(away, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setColor(homeColor: Int, awayColor: Int) {
        home.setTextColor(homeColor)
        away.setTextColor(awayColor)
    }

    fun setData(homeScore: Int?, awayScore: Int?) {
        homeScore?.let { home.text = "$it" }
        awayScore?.let { away.text = "$it" }
    }
}
