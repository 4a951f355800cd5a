package com.ixnelin.moment.utils

import com.ixnelin.moment.base.AppContext
import java.io.File

/** A local log file (files/log.txt) of events worth keeping, each line stamped with its time. */
object LogUtils {
    fun write(msg: String, time: Long) {
        try {
            File(AppContext.get().filesDir, "log.txt").appendText(TimeUtils.format(time) + "  " + msg + "\n")
        } catch (e: Exception) {
        }
    }
}
