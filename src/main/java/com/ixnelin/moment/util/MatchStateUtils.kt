/*
 * Turns numeric match states into display labels; football (getStateText) and basketball
 * (stateText) use different codes, so each code must go to its own sport's function.
 */
package com.ixnelin.moment.util

/** The text of a match state: football codes (getStateText) and basketball codes (stateText). */
object MatchStateUtils {
    fun getStateText(state: Int): String = when (state) {
        0 -> "未开"
        1 -> "上半场"
        2 -> "中场"
        3 -> "下半场"
        4 -> "加时"
        5 -> "点球"
        -1 -> "完场"
        -10 -> "取消"
        -11 -> "待定"
        -12 -> "腰斩"
        -13 -> "中断"
        -14 -> "推迟"
        else -> ""
    }

    fun stateText(state: Int): String = when (state) {
        0 -> "未开"
        1 -> "第一节"
        2 -> "第二节"
        3 -> "第三节"
        4 -> "第四节"
        in 5..49 -> "加时"
        // Every code from 5 to 49 shares one label, while 50 has its own; a code in neither table
        // gives an empty string.
        50 -> "中场"
        -1 -> "完场"
        -2 -> "待定"
        -3 -> "中断"
        -4 -> "取消"
        -5 -> "推迟"
        else -> ""
    }
}
