package com.ixnelin.moment.event

/** A tab that MainActivity tells of app-wide changes (type 4: the data should be reloaded). */
interface EventReceiver {
    fun onEvent(type: Int)
}
