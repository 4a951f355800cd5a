package com.ixnelin.moment.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text that shows two lines and opens to its full length when tapped (again to fold). */
class ExpendTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private var expanded = false

    init {
        fold()
        setOnClickListener {
            expanded = !expanded
            fold()
        }
    }

    private fun fold() {
        maxLines = if (expanded) Int.MAX_VALUE else 2
        ellipsize = if (expanded) null else TextUtils.TruncateAt.END
    }

    fun setTvShowText(text: String?) {
        expanded = false
        fold()
        setText(text)
    }
}
