package com.ixnelin.moment.event

import org.json.JSONObject

/**
 * Live score fields of one match ([data]: the changed keys). [isMatchPage] tells whether the match screen (true) or
 * the live room (false) asked for it; [isSkip] events are not shown in the live room's header.
 */
class ScoreChangeEvent(val matchId: String?, val data: JSONObject, val isMatchPage: Boolean = false, val isSkip: Boolean = false) {
    val tournamentId: String? get() = matchId
    val json: JSONObject get() = data
}
