package com.ixnelin.moment.app

import android.content.Context
import com.ixnelin.moment.base.AppContext

/** The application context for Java callers. */
object AppHolder {
    @JvmStatic
    fun getAppContext(): Context = AppContext.get()
}
