package com.moment.app.util

import android.content.Context

/** The installed app's own version. */
object AppInfo {
    fun getVersionName(ctx: Context): String =
        try { ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName } catch (e: Exception) { null } ?: ""
}
