package com.ixnelin.moment.core

/** The live room's name for the base screen. */
typealias SuperStatusActivity = BaseAct
