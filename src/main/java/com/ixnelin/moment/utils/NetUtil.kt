/*
 * Tells whether the active network offers internet. Without its capabilities, the older connection
 * state decides; without a connectivity service, the answer is false.
 */
package com.ixnelin.moment.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object NetUtil {
    fun isConnected(ctx: Context): Boolean {
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return cm.activeNetworkInfo?.isConnected == true
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
