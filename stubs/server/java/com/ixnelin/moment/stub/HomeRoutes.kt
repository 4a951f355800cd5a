// Home tab routes: banner, recommend and hot_matches from the rooms, joined with anchors and matches.
package com.ixnelin.moment.stub

import com.alibaba.fastjson.JSONObject

fun StubServer.homeRoutes() {
    route("GET", "new_indexs") {
        fun flagged(flag: String) = db.where("rooms") { it.getBooleanValue(flag) }.map { db.liveInfo(it) }
        ok(JSONObject(linkedMapOf<String, Any?>("banner" to flagged("banner"), "recommend" to flagged("recommend"), "hot_matches" to flagged("hot"))))
    }
}

private val ROOM_KEYS = listOf("id", "member_id", "tournament_id", "type", "video_type", "ad_type", "jump_type", "cover", "title", "url", "video_url", "viewer")
private val MATCH_KEYS = listOf("state", "league_name", "league_name_zh", "home_name_zh", "home_team_zh", "away_name_zh", "away_team_zh", "home_logo", "away_logo", "match_time_int", "start_time_int")

/** A room as LiveInfoBean: its own keys, the anchor from users (by member_id), the match from matches (by tournament_id). */
fun Db.liveInfo(room: JSONObject): JSONObject {
    val info = JSONObject(true)
    ROOM_KEYS.forEach { k -> room[k]?.let { info[k] = it } }
    find("users", "member_id", room["member_id"])?.let { u ->
        info["face"] = u["avatar"]
        info["username"] = u["username"]
        info["nickname"] = u["nickname"]
    }
    find("matches", "tournament_id", room["tournament_id"])?.let { m ->
        info["type"] = m.getString("genre")
        MATCH_KEYS.forEach { info[it] = m[it] }
        info["home_score"] = m.getString("home_score")
        info["away_score"] = m.getString("away_score")
    }
    return info
}
