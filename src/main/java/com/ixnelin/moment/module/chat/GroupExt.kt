/*
 * Adds a sticker to the current user's saved list, which is a JSON array in Prefs under "emoji"
 * plus App.uid. Entries from a URL and from a local file take the same path, and nothing but their
 * path string tells them apart.
 */
package com.ixnelin.moment.module.chat

import android.content.Context
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.ixnelin.moment.core.App
import com.ixnelin.moment.utils.Prefs

/** The user's saved stickers ("emoji" + uid in the settings): an image URL or local file with its size. */
fun addEmojiFromUrl(ctx: Context, url: String, width: Int, height: Int) = addEmoji(ctx, url, width, height)

fun addEmojiFromLocal(ctx: Context, path: String, width: Int, height: Int) = addEmoji(ctx, path, width, height)

private fun addEmoji(ctx: Context, path: String, width: Int, height: Int) {
    val key = "emoji" + App.uid
    // With nothing stored yet, the list starts as an empty array.
    val list = Prefs.getString(ctx, key, null)?.let { JSON.parseArray(it) } ?: JSONArray()
    // A path already in the list is not added again, and its first saved size stays. For example,
    // adding the same URL as 200×200 after 100×100 keeps 100×100.
    if (list.none { (it as JSONObject).getString("path") == path }) {
        list.add(JSONObject(mapOf("path" to path, "width" to width, "height" to height)))
        Prefs.putString(ctx, key, list.toJSONString())
    }
}
