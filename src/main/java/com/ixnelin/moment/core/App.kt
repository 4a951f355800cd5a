package com.ixnelin.moment.core

import android.app.Application
import com.ixnelin.moment.base.AppContext
import com.ixnelin.moment.utils.Prefs

/** The Application: holds the app context and the signed-in user's id (uid, userId and memberId are one value). */
open class App : Application() {
    override fun onCreate() {
        super.onCreate()
        AppContext.init(this)
    }

    companion object {
        /** The signed-in user's IM uid, kept in the settings so that it outlives the process. */
        @JvmStatic
        var uid: String?
            get() = Prefs.getString(null, "uid", null)?.takeIf { it.isNotEmpty() }
            set(value) {
                Prefs.putString(null, "uid", value)
            }

        @JvmStatic
        var userId: String?
            get() = uid
            set(value) {
                uid = value
            }

        @JvmStatic
        var memberId: String?
            get() = uid
            set(value) {
                uid = value
            }

        @JvmStatic
        var lastActiveTime: Long = 0

        /** Set by the voice-call screen while a call is running. */
        @JvmStatic
        var inVoiceCall = false

        @JvmStatic
        fun isInVoiceCall(): Boolean = inVoiceCall
    }
}
