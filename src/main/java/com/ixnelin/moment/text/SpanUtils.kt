package com.ixnelin.moment.text

import android.content.Context
import android.text.Html

/** Room notices are HTML (links allowed); null or blank gives null. */
object SpanUtils {
    fun parseNotice(ctx: Context, notice: String?): CharSequence? =
        notice?.takeIf { it.isNotBlank() }?.let { Html.fromHtml(it, Html.FROM_HTML_MODE_LEGACY) }
}
