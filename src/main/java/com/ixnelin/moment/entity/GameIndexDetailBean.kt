package com.ixnelin.moment.entity

/** One company's e-sports odds index; score, small_score, handicap and cover arrive in live pushes. */
class GameIndexDetailBean {
    var company_id: String? = null
    var company_name: String? = null
    var company: String? = null
    var type: String? = null
    var game_count: Int = 0
    var cover: Int = 0
    var init_score: String? = null
    var init_small_score: String? = null
    var init_handicap: String? = null
    var now_score: String? = null
    var now_small_score: String? = null
    var now_handicap: String? = null
    var score: String? = null
    var small_score: String? = null
    var handicap: String? = null
}
