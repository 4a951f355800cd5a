// Stand-in for JPush's JPushInterface (cn.jiguang.sdk:jpush is not served): keeps the device's push tags in memory.
package cn.jpush.android.api

import android.content.Context

object JPushInterface {
    /** The tags this device is subscribed to. */
    @JvmStatic
    val tags: MutableSet<String> = linkedSetOf()

    @JvmStatic
    fun addTags(context: Context, sequence: Int, set: Set<String>) {
        tags.addAll(set)
    }

    @JvmStatic
    fun deleteTags(context: Context, sequence: Int, set: Set<String>) {
        tags.removeAll(set)
    }
}
