package com.ixnelin.moment.event

/** The number of followed matches, both genres. */
class CountEvent(val count: Int)
