@file:JvmName("LoginChecks")
package com.ixnelin.moment.module.user.login

import android.content.Context
import com.ixnelin.moment.utils.Prefs

// Placeholder for the lead's login checks (same API); replaced when they land on main.

fun checkLogin(ctx: Context, show: Boolean = false): Boolean = ctx.hasLogin()

@JvmName("checkLoginExt")
fun Context.checkLogin(show: Boolean = false): Boolean = hasLogin()

fun Context.hasLogin(): Boolean = !Prefs.getString(this, "token", null).isNullOrEmpty()

object LoginChecker {
    fun checkLogin(c: Context, show: Boolean) = c.hasLogin()
    fun check(c: Context, show: Boolean) = c.hasLogin()
}
