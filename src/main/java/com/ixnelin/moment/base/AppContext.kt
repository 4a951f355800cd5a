package com.ixnelin.moment.base

import android.content.Context

/** The application context for code that has no Context of its own. */
object AppContext {
    private lateinit var context: Context

    fun init(ctx: Context) {
        context = ctx.applicationContext
    }

    @JvmStatic
    fun get(): Context = context

    fun context(): Context = get()
}
