// Score tab and match screen routes, with the odds feeders of the match screen.
// A match's day is the server's today plus its day_offset; its times are moved to that day.
package com.ixnelin.moment.stub

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

private val zone: ZoneId get() = ZoneId.systemDefault()

fun Db.matchDay(m: JSONObject): LocalDate = LocalDate.now(zone).plusDays(m.getLongValue("day_offset"))

/** A match row as the lists read it: its day's times, and is_follow for [uid]. */
fun Db.scoreRow(m: JSONObject, uid: String?): JSONObject {
    val row = JSONObject(true)
    row.putAll(m)
    val day = matchDay(m).atStartOfDay(zone).toEpochSecond()
    for (k in listOf("start_time_int", "match_time_int")) {
        val t = m.getLongValue(k).takeIf { it > 0 } ?: continue
        row[k] = day + (Instant.ofEpochSecond(t).atZone(zone).toLocalTime().toSecondOfDay())
    }
    row["is_follow"] = if (uid != null && findFollow(uid, m.getString("tournament_id")) != null) 1 else 0
    return row
}

fun Db.findFollow(uid: String, tid: String?) = where("follows") { it.getString("uid") == uid && it.getString("tournament_id") == tid }.firstOrNull()

private fun StubServer.dayList(genre: Int, req: Req): JSONArray {
    val day = req.query["day"].takeUnless { it.isNullOrEmpty() } ?: LocalDate.now(zone).toString()
    val uid = req.user()?.getString("uid")
    return JSONArray(db.where("matches") { it.getIntValue("genre") == genre && db.matchDay(it).toString() == day }.map { db.scoreRow(it, uid) })
}

internal val GAMES = mapOf("lol" to "8", "kog" to "9", "dota2" to "10", "csgo" to "11")

fun StubServer.scoreRoutes() {
    matchUpdateRoute()
    route("GET", "football_score_list") { ok(dayList(1, it)) }
    route("GET", "basketball_score_list") { ok(dayList(2, it)) }

    // Schedule from today on, one group per day; 99 football and basketball, 1 or 2 one sport, 3 the others.
    route("GET", "get_match_lists/{filter}") { req ->
        val filter = req.params.getValue("filter")
        val rows = db.where("matches") {
            val g = it.getIntValue("genre")
            it.getLongValue("day_offset") >= 0 && when (filter) { "99" -> g == 1 || g == 2; "1", "2" -> g.toString() == filter; else -> g >= 3 }
        }
        val groups = rows.groupBy { db.matchDay(it) }.toSortedMap().map { (day, ms) ->
            JSONObject(linkedMapOf<String, Any?>("date" to day.toString(), "list" to ms.sortedBy { it.getLongValue("match_time_int") % 86400 }.map { m ->
                db.scoreRow(m, null).apply {
                    this["tournament_type"] = m.getString("genre")
                    this["is_hot"] = if (m.getIntValue("level") == 1) 1 else 0
                }
            }))
        }
        ok(JSONObject(linkedMapOf<String, Any?>("match_list" to groups)))
    }

    // Follow (is_follow 1) or unfollow (0) a match for the signed-in user; twice the same is the same.
    route("POST", "set_match_follow") { req ->
        val uid = req.user()?.getString("uid") ?: throw Failure(401, "请先登录")
        val tid = req.id("tournament_id")
        db.find("matches", "tournament_id", tid) ?: throw Failure(404, "赛事不存在")
        val row = db.findFollow(uid, tid)
        if (req.id("is_follow") == "1") {
            if (row == null) db.insert("follows", JSONObject(linkedMapOf<String, Any?>("uid" to uid, "tournament_id" to tid, "genre" to req.id("genre").toInt())))
        } else if (row != null) db.table("follows").remove(row)
        ok(null)
    }

    route("GET", "get_match_follow_list") { req ->
        val uid = req.user()?.getString("uid") ?: throw Failure(401, "请先登录")
        val genre = req.id("genre")
        ok(db.where("follows") { it.getString("uid") == uid && it.getString("genre") == genre }
            .mapNotNull { f -> db.find("matches", "tournament_id", f.getString("tournament_id")) }.map { db.scoreRow(it, uid) })
    }

    // Odds of a football or basketball match, one list per kind.
    route("GET", "match_odds") { req ->
        val tid = req.id("tournament_id")
        val rows = db.where("odds") { it.getString("tournament_id") == tid }
        ok(JSONObject(linkedMapOf<String, Any?>("asia" to rows.filter { it["kind"] == "asia" }, "eu" to rows.filter { it["kind"] == "eu" }, "bs" to rows.filter { it["kind"] == "bs" })))
    }

    // Update hook of the odds: one company's live odds (form: kind asia|eu|bs, company_id, d, e, f) change and are pushed.
    route("POST", "_admin/odds/{id}") { req ->
        val tid = req.id("id")
        val kind = req.id("kind")
        val row = db.where("odds") { it.getString("tournament_id") == tid && it["kind"] == kind && it.getString("company_id") == req.id("company_id") }
            .firstOrNull() ?: throw Failure(404, "赔率不存在")
        listOf("d", "e", "f").forEach { k -> req.form[k]?.let { row[k] = it } }
        push("match:$tid", "odds.ball", JSONObject(mapOf(kind to row)))
        ok(row)
    }

    // Update hook of the e-sports odds: one company's live odds of one kind (form: company_id, type 101|102|1001,
    // game_count (0 whole game), now_score, now_small_score, now_handicap) change, are kept as a change and pushed.
    route("POST", "_admin/game_odds/{id}") { req ->
        val tid = req.id("id")
        val count = req.form["game_count"]?.toIntOrNull() ?: 0
        val row = db.where("game_odds") {
            it.getString("tournament_id") == tid && it.getString("company_id") == req.id("company_id") && it.getString("type") == req.id("type") && it.getIntValue("game_count") == count
        }.firstOrNull() ?: throw Failure(404, "赔率不存在")
        listOf("now_score", "now_small_score", "now_handicap").forEach { k -> req.form[k]?.let { row[k] = it } }
        val kind = when (row.getString("type")) { "101" -> "0"; "102" -> "-1"; else -> count.toString() }
        db.insert("game_odds_changes", JSONObject(linkedMapOf<String, Any?>("tournament_id" to tid, "type" to kind, "company_name" to row["company_name"],
            "score" to row["now_score"], "small_score" to row["now_small_score"], "handicap" to row["now_handicap"], "change_time" to System.currentTimeMillis() / 1000)))
        push("match:$tid", "odds.game", listOf(JSONObject(linkedMapOf<String, Any?>("company_id" to row["company_id"], "type" to row["type"], "cover" to count,
            "score" to row["now_score"], "small_score" to row["now_small_score"], "handicap" to row["now_handicap"]))))
        ok(row)
    }

    route("GET", "game_odds_index") { req ->
        val tid = req.id("tournament_id")
        ok(db.where("game_odds") { it.getString("tournament_id") == tid })
    }

    for ((game, genre) in GAMES) {
        route("GET", "${game}_battles_analysis") { req ->
            val tid = req.id("tournament_id")
            db.find("matches", "tournament_id", tid)?.takeIf { it.getString("genre") == genre } ?: throw Failure(404, "赛事不存在")
            val stats = db.find("esport_stats", "tournament_id", tid) ?: throw Failure(404, "暂无数据")
            val limit = req.query["limit"]?.toIntOrNull() ?: 10
            ok(JSONObject(linkedMapOf<String, Any?>("base" to stats["base"], "list" to stats.getJSONArray("list").take(limit))))
        }
        // Every company's changes of one kind ("0" whole-game win, "-1" handicap, "n" round n), newest first.
        route("GET", "${game}_odds_list") { req ->
            val tid = req.id("tournament_id")
            val type = req.id("type")
            ok(db.where("game_odds_changes") { it.getString("tournament_id") == tid && it.getString("type") == type }
                .sortedByDescending { it.getLongValue("change_time") })
        }
    }
}

private val FOOT_KEYS = listOf("home_red", "home_yellow", "away_yellow", "away_red", "home_corner", "away_corner", "home_score_up", "away_score_up", "home_score", "away_score", "explain", "state")
private val LIST_KEYS = listOf("home_score", "away_score", "on_time", "state", "home_corner", "away_corner", "home_red", "away_red", "home_yellow", "away_yellow")

/**
 * Update hook of the data (`POST _admin/match/{id}`, form = the changed keys): changes the match and pushes the
 * change on the score channel: score.foot or score.basket, time.foot (on_time), odds.basket (odds), live.flag
 * (is_zb), and score.list for the schedule.
 */
private fun StubServer.matchUpdateRoute() {
    route("POST", "_admin/match/{id}") { req ->
        val m = db.find("matches", "tournament_id", req.id("id")) ?: throw Failure(404, "赛事不存在")
        val genre = m.getIntValue("genre")
        val changed = req.form.mapValues { (k, v) -> if (k in listOf("explain", "on_time", "odds", "remark", "surplus_time")) v else v.toIntOrNull() ?: v }
        m.putAll(changed)
        pushMatchChange(req.id("id"), changed)
        val tid = m.getLongValue("tournament_id")
        fun item(keys: Collection<String>) = JSONObject(true).apply { this["tournament_id"] = tid; changed.filterKeys { it in keys }.forEach { (k, v) -> this[k] = v } }
        val scoreKeys = if (genre == 1) FOOT_KEYS else changed.keys.filter { it.endsWith("_score") || it in listOf("surplus_time", "remark", "state") }
        if (changed.keys.any { it in scoreKeys }) push("score", if (genre == 1) "score.foot" else "score.basket", listOf(item(scoreKeys)))
        if (genre == 1 && "on_time" in changed) push("score", "time.foot", listOf(item(listOf("on_time"))))
        if (genre == 2 && "odds" in changed) push("score", "odds.basket", listOf(item(listOf("odds"))))
        if ("is_zb" in changed) push("score", "live.flag", JSONObject(linkedMapOf<String, Any?>("id" to tid, "is_zb" to changed["is_zb"], "genre" to genre.toString())))
        push("score", "score.list", listOf(JSONObject(true).apply {
            this["match_id"] = m.getString("tournament_id")
            this["match_type"] = genre.toString()
            changed.filterKeys { it in LIST_KEYS }.forEach { (k, v) -> this[k] = v }
        }))
        ok(m)
    }
}
