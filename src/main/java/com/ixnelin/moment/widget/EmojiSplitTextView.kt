/*
 * Sets a chat line's text with its leading sender name coloured, optionally capping the view's
 * width first.
 */
package com.ixnelin.moment.widget

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A chat line "name：text" with the name in its own colour, wrapped at [maxWidth] px. */
class EmojiSplitTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    fun setSplitText(maxWidth: Int, text: String, name: String, nameColor: Int) {
        // A width of 0 or less leaves the current maxWidth untouched.
        maxWidth.takeIf { it > 0 }?.let { this.maxWidth = it }
        val span = SpannableString(text)
        // The name is coloured only when the text starts with it; an empty name, or text that
        // begins otherwise, gets no span.
        if (name.isNotEmpty() && text.startsWith(name)) {
            span.setSpan(ForegroundColorSpan(nameColor), 0, name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        setText(span)
    }
}
