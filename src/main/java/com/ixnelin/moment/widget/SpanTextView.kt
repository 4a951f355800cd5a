/*
 * Shows a text with every non-overlapping occurrence of a keyword in red, searching from left to
 * right.
 */
package com.ixnelin.moment.widget

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text with each occurrence of a keyword coloured. */
class SpanTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    fun setSpanText(text: String?, keyword: String?) {
        // A null text shows as empty.
        val s = SpannableString(text.orEmpty())
        if (!keyword.isNullOrEmpty()) {
            var i = s.indexOf(keyword)
            while (i >= 0) {
                s.setSpan(ForegroundColorSpan(Color.parseColor("#E53935")), i, i + keyword.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Resuming after the end of each match skips overlaps: in "aaa" with the keyword
                // "aa", only the first two letters are coloured.
                i = s.indexOf(keyword, i + keyword.length)
            }
        }
        setText(s)
    }
}
