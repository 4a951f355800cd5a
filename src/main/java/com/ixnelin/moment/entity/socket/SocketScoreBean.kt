package com.ixnelin.moment.entity.socket

/** One live score change of the schedule list (channel C "score.list"); 0 and null mean "unchanged". */
class SocketScoreBean {
    var match_id: String? = null
    var match_type: String? = null
    var on_time: String? = null
    var home_score: Int = 0
    var away_score: Int = 0
    var state: Int = 0
    var home_corner: Int = 0
    var away_corner: Int = 0
    var home_red: Int = 0
    var away_red: Int = 0
    var home_yellow: Int = 0
    var away_yellow: Int = 0
}
