// News routes: category pages, banners, details, related news, comments and replies, likes.
package com.ixnelin.moment.stub

import com.alibaba.fastjson.JSONObject

private const val PAGE_SIZE = 20

fun StubServer.newsRoutes() {
    // The viewer: the session's user, else the user whose uid the app sent as member_id.
    fun viewer(req: Req) = req.user() ?: db.find("users", "uid", req.query["member_id"])
    fun signedIn(req: Req) = req.user() ?: throw Failure(401, "请先登录")
    fun newest(rows: List<JSONObject>) = rows.sortedByDescending { it.getLongValue("created_at") }

    route("GET", "consult_list") { req ->
        val rows = newest(db.where("news") { it.getString("cate_id") == req.id("id") })
        val page = req.query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val last = maxOf(1, (rows.size + PAGE_SIZE - 1) / PAGE_SIZE)
        val items = rows.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).map { db.newsBean(it, viewer(req), false) }
        ok(JSONObject(linkedMapOf<String, Any?>("data" to items, "current_page" to page, "last_page" to last)))
    }
    route("GET", "consult_banner") { req ->
        ok(db.where("news_banners") { it.getString("cate_id") == req.id("id") }.map {
            JSONObject(linkedMapOf<String, Any?>("id" to it["news_id"], "img" to it["img"], "title" to it["title"]))
        })
    }
    route("GET", "consult_details") { req ->
        val news = db.find("news", "id", req.id("id")) ?: throw Failure(404, "资讯不存在")
        ok(db.newsBean(news, viewer(req), true))
    }
    route("GET", "consult_related") { req ->
        val news = db.find("news", "id", req.id("id")) ?: throw Failure(404, "资讯不存在")
        ok(newest(db.where("news") { it["cate_id"] == news["cate_id"] && it["id"] != news["id"] }).take(3)
            .map { db.newsBean(it, viewer(req), false) })
    }
    route("GET", "consult_comment_list") { req ->
        ok(newest(db.where("news_comments") { it.getString("list_id") == req.id("id") && it.getString("pid") == "0" })
            .map { db.commentBean(it, viewer(req)) })
    }
    route("GET", "consult_reply_list") { req ->
        ok(newest(db.where("news_comments") { it.getString("pid") == req.id("id") }).map { db.commentBean(it, viewer(req)) })
    }
    route("POST", "consult_likes") { req ->
        val news = db.find("news", "id", req.id("list_id")) ?: throw Failure(404, "资讯不存在")
        val liked = db.toggle("news_likes", "news_id", news.getString("id"), signedIn(req).getString("uid"))
        ok(JSONObject(linkedMapOf<String, Any?>("likes" to if (liked) "1" else "0")))
    }
    route("POST", "consult_comment_likes") { req ->
        val comment = db.find("news_comments", "id", req.id("comment_id")) ?: throw Failure(404, "评论不存在")
        val liked = db.toggle("comment_likes", "comment_id", comment.getString("id"), signedIn(req).getString("uid"))
        ok(JSONObject(linkedMapOf<String, Any?>("likes" to if (liked) "1" else "0", "pid" to comment["pid"], "comment_id" to comment["id"])))
    }
    // A comment (pid "0") or, with the parent comment's id in the form field named "", a reply.
    fun post(req: Req, pid: String): JSONObject {
        val user = signedIn(req)
        val news = db.find("news", "id", req.id("list_id")) ?: throw Failure(404, "资讯不存在")
        if (pid != "0" && db.find("news_comments", "id", pid) == null) throw Failure(404, "评论不存在")
        val row = db.insert("news_comments", JSONObject(linkedMapOf<String, Any?>(
            "id" to db.nextId("news_comments", "id").toString(), "list_id" to news.getString("id"), "pid" to pid,
            "member_id" to user.getString("uid"), "content" to req.id("content"), "created_at" to System.currentTimeMillis() / 1000
        )))
        return ok(db.commentBean(row, user))
    }
    route("POST", "consult_comment") { req -> post(req, "0") }
    route("POST", "consult_reply") { req -> post(req, req.id("")) }
}

/** Adds or removes the viewer's like row ([key] = [id], uid); true when it is now liked. */
private fun Db.toggle(table: String, key: String, id: String, uid: String): Boolean {
    val mine = where(table) { it.getString(key) == id && it.getString("uid") == uid }
    if (mine.isNotEmpty()) table(table).removeAll(mine) else insert(table, JSONObject(linkedMapOf<String, Any?>(key to id, "uid" to uid)))
    return mine.isEmpty()
}

private fun Db.author(uid: Any?) = find("users", "uid", uid)?.let {
    JSONObject(linkedMapOf<String, Any?>("username" to it["nickname"], "member_id" to it["uid"], "face" to it["avatar"]))
}

private fun Db.liked(table: String, key: String, id: Any?, viewer: JSONObject?) =
    JSONObject(linkedMapOf<String, Any?>("likes" to if (where(table) { it[key] == id && it["uid"] == viewer?.get("uid") }.isNotEmpty()) "1" else "0"))

/** A news row as NewsBean: counts from the like and comment tables, the viewer's like, the author from users. */
private fun Db.newsBean(n: JSONObject, viewer: JSONObject?, withContent: Boolean): JSONObject {
    val id = n.getString("id")
    val bean = JSONObject(true)
    listOf("id", "title", "img", "video_url", "created_at", "member_id").forEach { bean[it] = n[it] }
    if (withContent) bean["content"] = n["content"]
    bean["memberid"] = author(n["member_id"])
    bean["likes"] = liked("news_likes", "news_id", id, viewer)
    bean["is_like"] = where("news_likes") { it.getString("news_id") == id }.size.toString()
    bean["comments"] = where("news_comments") { it.getString("list_id") == id }.size.toString()
    bean["paly"] = n.getIntValue("plays").toString()
    return bean
}

/** A comment row as CommentBean: reply count, like count and the viewer's like computed from the tables. */
private fun Db.commentBean(c: JSONObject, viewer: JSONObject?): JSONObject {
    val id = c.getString("id")
    val bean = JSONObject(true)
    listOf("id", "pid", "member_id", "content").forEach { bean[it] = c[it] }
    bean["created_at"] = c.getString("created_at")
    bean["memberid"] = author(c["member_id"])
    bean["likes"] = liked("comment_likes", "comment_id", id, viewer)
    bean["is_like"] = where("comment_likes") { it.getString("comment_id") == id }.size.toString()
    bean["comments"] = where("news_comments") { it.getString("pid") == id }.size
    return bean
}
