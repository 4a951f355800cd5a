package com.ixnelin.moment.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Display forms of times; Int arguments are epoch seconds (or seconds of play), Long arguments milliseconds. */
object TimeUtils {
    private fun fmt(pattern: String, ms: Long) = SimpleDateFormat(pattern, Locale.CHINA).format(Date(ms))

    /** A match's start for a schedule card: "MM-dd\nHH:mm", or "今天\nHH:mm" on the day itself. */
    fun getScheduleTime(seconds: Int): String {
        val ms = seconds * 1000L
        val day = Calendar.getInstance().apply { timeInMillis = ms }
        val now = Calendar.getInstance()
        val sameDay = day.get(Calendar.YEAR) == now.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)
        return (if (sameDay) "今天" else fmt("MM-dd", ms)) + "\n" + fmt("HH:mm", ms)
    }

    fun format(seconds: Int): String = format(seconds * 1000L)

    fun format(ms: Long): String = fmt("yyyy-MM-dd HH:mm", ms)

    /** A match's start time of day, "HH:mm". */
    fun formatTime(seconds: Int): String = fmt("HH:mm", seconds * 1000L)

    fun formatMatchTime(seconds: Int): String = formatTime(seconds)

    /** Date and time of a moment given in milliseconds: "yyyy-MM-dd HH:mm". */
    fun formatTime(ms: Long): String = format(ms)

    /** How long ago, from a duration in seconds: "刚刚", "5分钟前", "3小时前", "2天前". */
    fun timeAgo(seconds: Long): String = when {
        seconds < 60 -> "刚刚"
        seconds < 3600 -> "${seconds / 60}分钟前"
        seconds < 86400 -> "${seconds / 3600}小时前"
        else -> "${seconds / 86400}天前"
    }
}
