package com.ixnelin.moment.entity

/** One comparison row of the battle analysis: a figure for each team. */
class GamePkBean {
    var name: String? = null
    var homeValue: Double = 0.0
    var awayValue: Double = 0.0
    var homeStandbyName: String? = null
    var homeStandbyNameLose: String? = null
    var awayStandbyName: String? = null
    var awayStandbyNameLose: String? = null
}
