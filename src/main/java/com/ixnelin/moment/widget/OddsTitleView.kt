/*
 * Builds a horizontal row of tab TextViews from a list of titles, with at most one selected. Each
 * setTitles call drops the old tabs and selects the first without telling the listener. A tap
 * selects its tab and reports its index.
 */
package com.ixnelin.moment.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.shared.base.widget.OnOddIndexClickListener
import com.ixnelin.moment.R

/** The tab strip of the e-sports odds index: one tab per title, the first selected. */
class OddsTitleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var listener: OnOddIndexClickListener? = null

    init {
        orientation = HORIZONTAL
    }

    fun setOnOddIndexClickListener(l: OnOddIndexClickListener) {
        listener = l
    }

    fun setTitles(titles: List<String>) {
        removeAllViews()
        titles.forEachIndexed { i, title ->
            addView(TextView(context).apply {
                text = title
                gravity = Gravity.CENTER
                setPadding(24, 16, 24, 16)
                setTextColor(ContextCompat.getColorStateList(context, R.color.tab_text))
                isSelected = i == 0
                setOnClickListener { select(i) }
            })
        }
    }

    private fun select(index: Int) {
        // Selection is by position in the row, so the index reported is the title's place in the
        // list last given to setTitles.
        for (i in 0 until childCount) getChildAt(i).isSelected = i == index
        listener?.onOddIndexClick(index)
    }
}
