package com.ixnelin.moment.extension

import android.view.View
import android.widget.Toast

/** An article's HTML body as a page that fits the screen width (images scaled down). */
fun String.toHtmlContent(): String =
    "<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">" +
            "<style>img{max-width:100%;height:auto}body{word-wrap:break-word}</style></head><body>$this</body></html>"

/** A short toast from a view's context; nothing for empty text. */
fun View.toast(msg: String?) {
    if (!msg.isNullOrEmpty()) Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}
