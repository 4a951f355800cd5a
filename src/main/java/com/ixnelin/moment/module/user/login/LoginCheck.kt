package com.ixnelin.moment.module.user.login

import android.content.Context
import android.content.Intent
import com.ixnelin.moment.utils.Prefs

/** Signed in = a session token is kept. With [show], a signed-out user is sent to the sign-in screen. */
fun checkLogin(ctx: Context, show: Boolean = false): Boolean {
    val login = ctx.hasLogin()
    if (!login && show) ctx.startActivity(Intent(ctx, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    return login
}

@JvmName("checkLoginExt")
fun Context.checkLogin(show: Boolean = false): Boolean = checkLogin(this, show)

fun Context.hasLogin(): Boolean = !Prefs.getString(this, "token", null).isNullOrEmpty()

object LoginChecker {
    fun checkLogin(c: Context, show: Boolean): Boolean = com.ixnelin.moment.module.user.login.checkLogin(c, show)

    fun check(c: Context, show: Boolean): Boolean = checkLogin(c, show)
}
