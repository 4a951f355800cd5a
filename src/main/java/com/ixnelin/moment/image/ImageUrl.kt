package com.ixnelin.moment.image

import com.ixnelin.moment.R
import com.ixnelin.moment.base.AppContext

/** Full address of an image: server paths are made absolute against the server address. */
object ImageUrl {
    fun of(path: String?): String? = when {
        path.isNullOrEmpty() -> null
        path.startsWith("http") || path.startsWith("/") || path.contains("://") -> path
        else -> (System.getProperty("moment.server.url") ?: AppContext.get().getString(R.string.server_url)) + path
    }

    fun resolve(path: String?) = of(path)

    fun url(path: String?) = of(path)
}
