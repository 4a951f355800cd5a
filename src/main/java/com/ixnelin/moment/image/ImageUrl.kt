package com.ixnelin.moment.image

import com.ixnelin.moment.base.AppContext

/** A picture or file reference from the server as a full URL: absolute ones as they are, others on the server. */
object ImageUrl {
    fun of(path: String?): String = when {
        path.isNullOrEmpty() -> ""
        path.startsWith("http") || path.startsWith("/") -> path
        else -> (System.getProperty("moment.server.url") ?: AppContext.get().getString(com.ixnelin.moment.R.string.server_url)) + path
    }

    fun resolve(path: String?): String = of(path)

    fun url(path: String?): String = of(path)
}
