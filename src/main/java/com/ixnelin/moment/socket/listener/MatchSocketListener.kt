package com.ixnelin.moment.socket.listener

import org.json.JSONArray
import org.json.JSONObject

/**
 * What the score lists receive from the score channel and from the score tab. Each view overrides the names it
 * uses; the synonyms forward, so that one call reaches every view: refreshItems → onDataRefresh, updateOdds →
 * onOddsChanged, updateOnTime → onTimeChanged, onLoginStateChanged → onLoginChanged, onLiveStateChanged →
 * updateZbStatus → onLiveChanged. Scores are per sport: onScoreChanged (one sport's view),
 * updateFootballScore / updateBasketScore (the followed list).
 */
interface MatchSocketListener {
    fun onPageChanged(i: Int) {}
    fun onDatesChanged() {}
    fun onFollowChanged(tournamentId: Long, genre: Int, isFollow: Int) {}
    fun onToggleChanged(isAll: Boolean) {}
    fun onFilterChanged() {}
    fun refreshScores() {}
    fun reload() {}
    fun onDataRefresh() {}
    fun refreshItems() = onDataRefresh()

    fun onScoreChanged(json: JSONArray) {}
    fun updateFootballScore(json: JSONArray) {}
    fun updateBasketScore(json: JSONArray) {}

    fun onTimeChanged(json: JSONArray) {}
    fun updateOnTime(json: JSONArray) = onTimeChanged(json)

    fun onOddsChanged(json: JSONArray) {}
    fun updateOdds(json: JSONArray) = onOddsChanged(json)

    fun onLoginChanged(isLogin: Boolean) {}
    fun onLoginStateChanged(isLogin: Boolean) = onLoginChanged(isLogin)

    fun onLiveChanged(json: JSONObject, genre: String) {}
    fun updateZbStatus(json: JSONObject, genre: String) = onLiveChanged(json, genre)
    fun onLiveStateChanged(json: JSONObject, genre: String) = updateZbStatus(json, genre)
}
