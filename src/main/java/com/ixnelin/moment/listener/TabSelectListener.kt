package com.ixnelin.moment.listener

/** A page that MainActivity tells which top-level tab was selected. */
interface TabSelectListener {
    fun onTabSelected(p: Int) = onSelected(p)

    fun onSelected(i: Int) {}
}
