/*
 * Holds one match row of the football and basketball score lists as plain mutable fields, and
 * picks display names for the league and both teams by language. Every name getter goes through
 * pick. For "zh" it returns the first name given, otherwise the second, each falling back to the
 * other when null. So getLeagueName gives league_name for "zh" and league_name_zh for other
 * languages.
 */
package com.ixnelin.moment.entity.score

/** One match row of the score lists (football and basketball); ballEnterTime, ballInTeam and type are set locally. */
class BallEntity {
    var tournament_id: Long = 0
    var league_id: Long = 0
    var level: Int = 0
    var state: Int = 0
    var is_follow: Int = 0
    var is_zb: Int = 0
    var type: Int = 0
    var start_time_int: Int = 0
    var match_time_int: Int = 0
    var league_name: String? = null
    var league_name_zh: String? = null
    var home_name_zh: String? = null
    var away_name_zh: String? = null
    var home_team_zh: String? = null
    var away_team_zh: String? = null
    var color: String? = null
    var odds: String? = null
    var surplus_time: String? = null
    var remark: String? = null
    var explain: String? = null
    var on_time: String? = null
    var home_rank: String? = null
    var away_rank: String? = null
    var home_score: Int = 0
    var away_score: Int = 0
    var home_score_up: Int = 0
    var away_score_up: Int = 0
    var home_corner: Int = 0
    var away_corner: Int = 0
    var home_red: Int = 0
    var away_red: Int = 0
    var home_yellow: Int = 0
    var away_yellow: Int = 0
    var home_one_score: Int = 0
    var home_two_score: Int = 0
    var home_three_score: Int = 0
    var home_four_score: Int = 0
    var away_one_score: Int = 0
    var away_two_score: Int = 0
    var away_three_score: Int = 0
    var away_four_score: Int = 0
    var home_overtime_one_score: Int = 0
    var home_overtime_two_score: Int = 0
    var home_overtime_three_score: Int = 0
    var away_overtime_one_score: Int = 0
    var away_overtime_two_score: Int = 0
    var away_overtime_three_score: Int = 0
    var ballEnterTime: Long = 0
    var ballInTeam: Int = 0

    /** Short names for Chinese ("zh"), full names otherwise. */
    fun getLeagueName(lang: String): String? = pick(lang, league_name, league_name_zh)

    fun getHomeName(lang: String): String? = pick(lang, home_name_zh, home_team_zh)

    fun getAwayName(lang: String): String? = pick(lang, away_name_zh, away_team_zh)

    /**
     * Basketball rows use the same name fields as football, so this simply returns getHomeName.
     */
    fun getBasketHomeName(lang: String): String? = getHomeName(lang)

    fun getBasketAwayName(lang: String): String? = getAwayName(lang)

    /**
     * Example: lang "en" with short "A" and full null gives "A". Only null triggers the fallback;
     * an empty string is returned as it is.
     */
    private fun pick(lang: String, short: String?, full: String?) = if (lang == "zh") short ?: full else full ?: short
}
