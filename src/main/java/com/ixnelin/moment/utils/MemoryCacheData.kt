/*
 * Holds one process-wide, lazily created in-memory news list; clear drops it.
 */
package com.ixnelin.moment.utils

import com.ixnelin.moment.entity.NewsBean

class MemoryCacheData {

    var newsList: List<NewsBean>? = null

    companion object {
        val instance by lazy { MemoryCacheData() }
    }

    fun clear() {
        newsList = null
    }

}
