// Live room routes and the room/match channels: detail of a room, its chat
// (history, send, delete, ban, pushed to "room:<ws_room_id>"), the basketball text live (with a hook that appends a
// line), and the match changes pushed to "match:<tournament_id>".
package com.ixnelin.moment.stub

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject

fun StubServer.liveRoutes() {
    route("POST", "get_match/{type}/detail/{tournament_id}") { req ->
        val room = db.where("rooms") { it.getString("tournament_id") == req.id("tournament_id") && it.getString("member_id") == req.form["member_id"] }.firstOrNull()
            ?: db.where("rooms") { it.getString("tournament_id") == req.id("tournament_id") && it.getIntValue("video_type") == 0 }.firstOrNull()
        room?.let { db.liveDetail(it, req) } ?: db.matchDetail(req.id("tournament_id"))
    }
    route("POST", "anchor/live/detail") { req ->
        db.liveDetail(db.find("rooms", "member_id", req.id("member_id")) ?: throw Failure(404, "no live room"), req)
    }
    route("GET", "get_basketball_text") { req ->
        val id = req.id("tournament_id")
        val m = db.find("matches", "tournament_id", id) ?: throw Failure(404, "no match")
        val data = JSONObject(true)
        db.find("match_stats", "tournament_id", id)?.let { data.putAll(it) }
        data.putAll(m)
        data["home_total_score"] = m["home_score"]
        data["away_total_score"] = m["away_score"]
        data["tlive"] = db.where("text_live") { it.getString("tournament_id") == id }.sortedBy { it.getIntValue("seq") }
        ok(data)
    }
    route("GET", "room/message/history") { req ->
        val roomId = req.id("room_id")
        val role = req.user()?.let { u -> db.where("room_roles") { it.getString("room_id") == roomId && it.getString("uid") == u.getString("uid") }.firstOrNull() }
        val all = db.where("room_messages") { it.getString("room_id") == roomId && !it.getBooleanValue("deleted") }.sortedBy { it.getIntValue("mid") }
        val mid = req.query["mid"]?.toIntOrNull()
        val page = when {
            // "Newer than my newest" from a client that holds none yet (its first load brings the page): none.
            req.query["mid"] == "" -> emptyList()
            mid == null -> all.takeLast(PAGE)
            req.query["compare"] == "desc" -> all.filter { it.getIntValue("mid") < mid }.takeLast(PAGE)
            else -> all.filter { it.getIntValue("mid") > mid }
        }
        ok(JSONObject(linkedMapOf<String, Any?>("is_ban" to (role?.getIntValue("can_ban") ?: 0), "is_del" to (role?.getIntValue("can_del") ?: 0), "data" to page.map { it.asRoomBean() })))
    }
    route("POST", "room/message/send") { req ->
        val user = req.user() ?: throw Failure(401, "请先登录")
        val roomId = req.id("room_id")
        if (db.where("room_bans") { it.getString("room_id") == roomId && it.getString("uid") == user.getString("uid") }.isNotEmpty()) throw Failure(403, "您已被禁言")
        val content = req.form["content"].orEmpty().trim().ifEmpty { throw Failure(400, "内容不能为空") }
        val msg = db.addRoomMessage(roomId, user, content, req.form["content_type"] ?: "txt")
        push("room:$roomId", "room.msg", msg.asRoomBean())
        ok(JSONObject(mapOf("mid" to msg.getString("mid"))))
    }
    route("POST", "room/message/del") { req ->
        val roomId = req.id("room_id")
        db.moderator(req, roomId, "can_del")
        val msg = db.where("room_messages") { it.getString("room_id") == roomId && it.getString("mid") == req.id("mid") }.firstOrNull() ?: throw Failure(404, "消息不存在")
        msg["deleted"] = true
        push("room:$roomId", "room.delete", JSONObject(mapOf("mid" to msg.getString("mid"))))
        ok(null)
    }
    route("POST", "room/ban_user") { req ->
        val roomId = req.id("room_id")
        db.moderator(req, roomId, "can_ban")
        val uid = req.id("ban_uid")
        if (db.where("room_bans") { it.getString("room_id") == roomId && it.getString("uid") == uid }.isEmpty()) {
            db.insert("room_bans", JSONObject(mapOf("room_id" to roomId, "uid" to uid)))
        }
        db.where("room_messages") { it.getString("room_id") == roomId && it.getString("uid") == uid }.forEach { it["deleted"] = true }
        push("room:$roomId", "room.forbid", JSONObject(mapOf("type" to 1, "roomId" to roomId, "uid" to uid)))
        JSONObject(linkedMapOf<String, Any?>("code" to 200, "msg" to "禁言成功"))
    }
    // Appends a text-live line (form: state, last_time, home_score, away_score, content, text_team_id) and pushes it.
    route("POST", "_admin/match/{id}/text") { req ->
        val id = req.id("id")
        val line = JSONObject(true)
        line["tournament_id"] = id
        line["seq"] = db.nextId("text_live", "seq")
        req.form.forEach { (k, v) -> line[k] = v.toIntOrNull()?.takeIf { k == "state" || k == "text_team_id" } ?: v }
        db.insert("text_live", line)
        push("match:$id", "match.text", line)
        ok(line)
    }
    // Update hook of a room (form = the changed keys); a new tournament_id (the anchor moves to another match) is
    // pushed to the room as room.match.
    route("POST", "_admin/room/{id}") { req ->
        val room = db.find("rooms", "id", req.id("id")) ?: throw Failure(404, "no live room")
        room.putAll(req.form)
        if (req.form.containsKey("tournament_id")) push("room:${room["id"]}", "room.match", JSONObject(mapOf("roomId" to room["id"],
            "matchId" to room["tournament_id"], "memberId" to room["member_id"], "type" to db.find("matches", "tournament_id", room["tournament_id"])?.get("genre"))))
        ok(room)
    }
    route("GET", "stream/{name}") { req ->
        // A room's stream (url, or a replay's video_url) or a news video's video_url.
        listOf("rooms", "news").flatMap { t -> db.where(t) { (it.getString("url") ?: it.getString("video_url")).orEmpty().endsWith("/stream/" + req.id("name")) } }.firstOrNull()
            // A live room whose match has ended streams no more (a stopped stream); replays play on.
            ?.takeUnless { it["url"] != null && db.find("matches", "tournament_id", it["tournament_id"])?.getIntValue("state") == -1 }
            ?.let { ok(JSONObject(mapOf("id" to it["id"]))) } ?: throw Failure(404, "no stream", 404)
    }
    // Joining a room: the joiner is told to catch up (room.init); the room sees a welcome line (not stored).
    socket.onSubscribe("room:") { peer, ch ->
        peer.send(ch, "room.init", null)
        peer.user?.let { u ->
            val welcome = JSONObject(linkedMapOf<String, Any?>("mid" to "0", "room_id" to ch.removePrefix("room:"), "uid" to u["uid"],
                "nickname" to u["nickname"], "content" to "欢迎${u.getString("nickname")}加入聊天室", "content_type" to "system"))
            push(ch, "room.msg", welcome)
        }
    }
}

private const val PAGE = 20

/** The live room's side of the match update hook (`_admin/match/{id}`, ScoreRoutes.kt): the changed fields on the
 * match channel (match.score), and the new state (match.state). */
fun StubServer.pushMatchChange(id: String, changed: Map<String, Any?>) {
    push("match:$id", "match.score", JSONObject(changed))
    if (changed.containsKey("state")) push("match:$id", "match.state", JSONArray(listOf(JSONObject(mapOf("match_id" to id, "state" to changed["state"])))).toJSONString())
}

private val DETAIL_MATCH_KEYS = listOf("league_id", "league_name_zh", "home_team_zh", "away_team_zh", "home_name_zh", "away_name_zh",
    "home_logo", "away_logo", "home_score", "away_score", "home_red", "away_red", "home_yellow", "away_yellow", "home_corner", "away_corner",
    "start_time_int", "match_time_int")

/** The detail answer: the room with its anchor and match as LiveDetailsBean, and the other live rooms of the match. */
private fun Db.liveDetail(room: JSONObject, req: Req): JSONObject {
    val anchor = find("users", "member_id", room["member_id"])
    val match = find("matches", "tournament_id", room["tournament_id"])
    val d = JSONObject(true)
    listOf("member_id", "tournament_id", "url", "cover", "viewer").forEach { d[it] = room[it] }
    // The room's chat: ws_room_id (its channel and room_id) = the room id, roomid (the second id) = "yx" + id.
    d["room_id"] = room["id"]
    d["ws_room_id"] = room["id"]
    d["roomid"] = "yx" + room["id"]
    d["room_notice_new"] = find("room_notices", "room_id", room["id"])?.get("notice")
    listOf("screen_url", "screen_url_m3u8", "screen_url_for_android").forEach { d[it] = room["url"] }
    d["is_live"] = if (room.getIntValue("video_type") == 0 && room["url"] != null) 1 else 0
    anchor?.let { d["uid"] = it["uid"]; d["nickname"] = it["nickname"]; d["username"] = it["username"]; d["face"] = it["avatar"] }
    // An authorized stream (the room names uid_authorized) talks to that account; is_friend* = in the caller's friends.
    d["uid_authorized"] = room["uid_authorized"]
    d["is_authorized"] = if (room["uid_authorized"] != null) "1" else "0"
    val friends = req.user()?.let { u -> where("friends") { it.getString("uid") == u.getString("uid") }.map { it.getString("friend_uid") } }.orEmpty()
    d["is_friend"] = if (d.getString("uid") in friends) 1 else 0
    d["is_friend_authorized"] = if (d.getString("uid_authorized") in friends) 1 else 0
    d["type"] = match?.getString("genre") ?: room["type"]
    // The match's state (-1 ended: the room is closed); a streaming room whose match has not started is live (1).
    val state = match?.getIntValue("state") ?: 0
    d["state"] = if (d.getIntValue("is_live") == 1 && state == 0) 1 else state
    // The analysis of an e-sports match is this server's battle analysis of it.
    d["analysis_url"] = GAMES.entries.firstOrNull { it.value == match?.getString("genre") }
        ?.let { "http://127.0.0.1:8686/${it.key}_battles_analysis?tournament_id=${room["tournament_id"]}" }
    match?.let { m -> DETAIL_MATCH_KEYS.forEach { d[it] = m[it] } }
    val more = where("rooms") { it.getIntValue("video_type") == 0 && it["url"] != null && it.getString("tournament_id") == room.getString("tournament_id") }.map { r ->
        val u = find("users", "member_id", r["member_id"])
        JSONObject(linkedMapOf<String, Any?>("member_id" to r["member_id"], "url" to r["url"], "roomid" to r["id"], "nickname" to u?.get("nickname"), "face" to u?.get("avatar")))
    }
    return ok(JSONObject(linkedMapOf<String, Any?>("detail" to d, "more" to more)))
}

/** The detail of a match that no room shows: the match's own state and teams. */
private fun Db.matchDetail(id: String): JSONObject {
    val m = find("matches", "tournament_id", id) ?: throw Failure(404, "no live room")
    val d = JSONObject(linkedMapOf<String, Any?>("tournament_id" to id, "type" to m.getString("genre"), "state" to m.getIntValue("state")))
    DETAIL_MATCH_KEYS.forEach { d[it] = m[it] }
    return ok(JSONObject(linkedMapOf<String, Any?>("detail" to d, "more" to emptyList<Any>())))
}

private fun Db.addRoomMessage(roomId: String, user: JSONObject, content: String, type: String): JSONObject {
    val uid = user.getString("uid")
    val perm = where("room_roles") { it.getString("room_id") == roomId && it.getString("uid") == uid }.firstOrNull()?.getString("perm").orEmpty()
    return insert("room_messages", JSONObject(linkedMapOf<String, Any?>("mid" to nextId("room_messages", "mid"), "room_id" to roomId, "uid" to uid,
        "nickname" to user["nickname"], "perm" to perm, "content" to content, "content_type" to type)))
}

/** The caller must hold [right] ("can_del" / "can_ban") in the room. */
private fun Db.moderator(req: Req, roomId: String, right: String) {
    val uid = req.user()?.getString("uid") ?: throw Failure(401, "请先登录")
    where("room_roles") { it.getString("room_id") == roomId && it.getString("uid") == uid && it.getIntValue(right) == 1 }.firstOrNull()
        ?: throw Failure(403, "没有权限")
}

/** A stored message as RoomBean: mid as text, ext = the sender's account {"uid", "platform"}. */
private fun JSONObject.asRoomBean(): JSONObject {
    val b = JSONObject(true)
    listOf("room_id", "uid", "nickname", "perm", "content", "content_type").forEach { b[it] = this[it] }
    b["mid"] = getString("mid")
    b["ext"] = "{\"uid\":\"${getString("uid")}\",\"platform\":\"android\"}"
    return b
}
