package com.ixnelin.moment.module.match

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/* The score tab's shared state: the filter, the day tabs, the display switches. Both the property and the
   function forms are served, as the views read them in both. */

enum class FilterType { Hot, All, Diy, NBA }

/** A day tab: [day] is the query value (yyyy-MM-dd), [date] its label. */
class MatchDate(val day: String, val date: String)

var currentFilter: FilterType = FilterType.Hot

fun currentFilter(): FilterType = currentFilter

fun setFilter(type: FilterType) {
    currentFilter = type
}

/** Seven days, today at index 3 (the tab the views select first). */
val matchDates: List<MatchDate>
    get() {
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        val label = SimpleDateFormat("MM-dd E", Locale.CHINA)
        return (-3..3).map { offset ->
            val c = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, offset) }
            MatchDate(day.format(c.time), if (offset == 0) "今天" else label.format(c.time))
        }
    }

fun scoreDates(): List<MatchDate> = matchDates

/** The day last chosen in a score view. */
var saveDay: String = ""

fun saveDay(day: String) {
    saveDay = day
}

/** Leagues the user picked for the "Diy" filter. */
val diyLeagueIds: MutableSet<Long> = linkedSetOf()

fun diyLeagueIds(): MutableSet<Long> = diyLeagueIds

var currentLanguage: String = "zh"

fun currentLanguage(): String = currentLanguage

var isCardVisible: Boolean = true

var oddsVisible: Boolean = true

fun isOddsVisible(): Boolean = oddsVisible

var rankEnabled: Boolean = true

fun isRankEnabled(): Boolean = rankEnabled

/** Set while follow operations are not allowed ("无效操作"). */
var isInvalidClick: Boolean = false

fun isOperationBlocked(): Boolean = isInvalidClick

fun isOperationInvalid(): Boolean = isInvalidClick
