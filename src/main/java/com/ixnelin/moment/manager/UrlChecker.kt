package com.ixnelin.moment.manager

/** Checks on URLs: a web address, a playable stream, a valid link. */
object UrlChecker {
    private val web = Regex("^(https?)://[^\\s/]+.*", RegexOption.IGNORE_CASE)
    private val stream = Regex("^(https?|rtmp|rtsp)://[^\\s/]+.*", RegexOption.IGNORE_CASE)

    fun isUrl(url: String?): Boolean = url != null && web.matches(url)

    fun isPlayable(url: String?): Boolean = url != null && stream.matches(url)

    fun isValidUrl(url: String): Boolean = isUrl(url)
}
