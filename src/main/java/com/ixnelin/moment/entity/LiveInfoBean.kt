/*
 * Holds one room or match entry, with properties named as the JSON keys so the parser fills them
 * by name. Absent Int fields read as 0, and absent strings as null. Scores and the viewer count
 * are kept as strings. match_time_int and start_time_int are integer times.
 */
package com.ixnelin.moment.entity

/** A live or replay room as the home tab lists it (banner, recommended grid, hot matches). */
class LiveInfoBean {
    var id: String? = null
    var type: String? = null
    var video_type: Int = 0
    var ad_type: Int = 0
    var jump_type: Int = 0
    var cover: String? = null
    var title: String? = null
    var url: String? = null
    var video_url: String? = null
    var member_id: String? = null
    var tournament_id: String? = null
    var state: Int = 0
    var face: String? = null
    var username: String? = null
    var nickname: String? = null
    var viewer: String? = null
    var league_name: String? = null
    var league_name_zh: String? = null
    var home_name_zh: String? = null
    var home_team_zh: String? = null
    var away_name_zh: String? = null
    var away_team_zh: String? = null
    var home_score: String? = null
    var away_score: String? = null
    var home_logo: String? = null
    var away_logo: String? = null
    var match_time_int: Int = 0
    var start_time_int: Int = 0
}
