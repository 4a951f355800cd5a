package com.ixnelin.moment.cache

/** The follow requests in flight, one tag "p_<genre>_<tournament id>" each, so that a second tap is refused. */
object FollowTagCache {
    private val pending: MutableSet<String> = java.util.Collections.synchronizedSet(linkedSetOf())

    fun tags(): MutableSet<String> = pending

    fun keys(): MutableSet<String> = pending

    fun getTags(): MutableSet<String> = pending
}
