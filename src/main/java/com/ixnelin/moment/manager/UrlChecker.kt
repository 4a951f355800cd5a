package com.ixnelin.moment.manager

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/** Checks of addresses before they are used. */
object UrlChecker {
    /** An http(s) address that can be fetched. */
    fun isValidUrl(url: String?): Boolean = url?.toHttpUrlOrNull() != null
}
