package com.ixnelin.moment.entity

/** One past battle between two teams. */
class GameBattleRecord {
    var match_time_int: Int = 0
    var league_name: String? = null
    var home_name: String? = null
    var away_name: String? = null
    var home_score: Int = 0
    var away_score: Int = 0
}
