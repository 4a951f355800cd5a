package com.ixnelin.moment.helper

import com.ixnelin.moment.base.AppContext
import com.ixnelin.moment.net.OkClientHelper

/** Stream and media URLs: a path without scheme is taken relative to the server address; blank means none. */
object UrlHelper {
    fun format(url: String?): String? {
        val u = url?.trim()
        return when {
            u.isNullOrEmpty() -> null
            u.startsWith("//") -> "http:$u"
            u.contains("://") -> u
            else -> (System.getProperty("moment.server.url") ?: AppContext.get().getString(com.ixnelin.moment.R.string.server_url)) + u.removePrefix("/")
        }
    }
}
