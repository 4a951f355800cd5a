package com.ixnelin.moment.util

import android.content.Context
import java.io.File

/** Empties the cache folders, the internal one and the one on external storage. */
class CacheUtil {
    fun clearAllCache(ctx: Context) {
        listOfNotNull(ctx.cacheDir, ctx.externalCacheDir).forEach { dir -> dir.listFiles()?.forEach(File::deleteRecursively) }
    }
}
