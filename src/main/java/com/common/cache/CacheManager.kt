package com.common.cache

import android.content.Context
import java.io.File

/** The app's own file cache (the cache folder), emptied from the Me tab. */
class CacheManager private constructor() {
    fun clear(ctx: Context) {
        ctx.cacheDir.listFiles()?.forEach(File::deleteRecursively)
    }

    companion object {
        private val instance = CacheManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
