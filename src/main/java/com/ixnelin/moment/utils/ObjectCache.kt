package com.ixnelin.moment.utils

import android.content.Context
import com.alibaba.fastjson.JSON

/** Objects kept across starts as JSON in the settings store (the cached user, the session ...). */
object ObjectCache {
    private fun key(key: String) = "object_$key"

    fun <T> get(ctx: Context?, key: String, cls: Class<T>): T? =
        Prefs.getString(ctx, key(key), null)?.let { try { JSON.parseObject(it, cls) } catch (e: Exception) { null } }

    fun <T> getObject(ctx: Context?, key: String, cls: Class<T>): T? = get(ctx, key, cls)

    fun put(ctx: Context?, key: String, value: Any?) = Prefs.putString(ctx, key(key), value?.let { JSON.toJSONString(it) })

    fun remove(ctx: Context?, key: String) = Prefs.put(ctx, key(key), null)
}
