/*
 * Holds one team's figures, with field names that match the JSON keys so the parser fills them by
 * name. The kill, death and assist counts stay null when absent. success_count and fail_count read
 * as 0 instead. Ratios and averages stay strings as sent.
 */
package com.ixnelin.moment.entity

/** One team's figures; the ratios are numeric strings. */
class GameAnalyseBattleBaseTeamBean {
    var team_logo: String? = null
    var team_name: String? = null
    var kda: String? = null
    var kill_count: Int? = null
    var death_count: Int? = null
    var assist_count: Int? = null
    var success_count: Int = 0
    var fail_count: Int = 0
    var success_ratio: String? = null
    var first_blood_ratio: String? = null
    var first_tower_ratio: String? = null
    var five_kills_ratio: String? = null
    var ten_kills_ratio: String? = null
    var one_pistol_ratio: String? = null
    var sixteen_pistol_ratio: String? = null
    var is_twentysix_ratio: String? = null
    var first_small_dragon_ratio: String? = null
    var first_big_dragon_ratio: String? = null
    var first_dominates_ratio: String? = null
    var first_tyrants_ratio: String? = null
    var last_hits_average: String? = null
    var money_average: String? = null
    var is_thirtyeight_ratio: String? = null
}
