package com.moment.app.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Day stamp for downloaded files: the same all day, so a finished download is found again. */
object TimeUtils {
    fun format(ms: Long): String = SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(Date(ms))
}
