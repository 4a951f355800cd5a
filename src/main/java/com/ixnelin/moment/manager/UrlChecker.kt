package com.ixnelin.moment.manager

/** Whether a text is a web address. */
object UrlChecker {
    fun isUrl(s: String?): Boolean = s != null && (s.startsWith("http://") || s.startsWith("https://"))
}
