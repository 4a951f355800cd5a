// Contacts and chat routes: friends, tag-message history, message recall, uploads and stored files.
package com.ixnelin.moment.stub

import com.alibaba.fastjson.JSONObject

private val FRIEND_KEYS = listOf("uid", "avatar", "nickname", "username", "sign", "state", "logout_timestamp")

/** The index letter of a name: its first Latin letter, "#" for anything else. */
private fun letterOf(name: String?): String = name?.firstOrNull()?.uppercaseChar()?.takeIf { it in 'A'..'Z' }?.toString() ?: "#"

private fun Req.me(): JSONObject = user() ?: throw Failure(401, "请先登录")

fun StubServer.contactRoutes() {
    // The caller's friends with their user fields, sorted by index letter ("@" first, "#" last).
    route("GET", "get_friend_list") { req ->
        val uid = req.me().getString("uid")
        val list = db.where("friends") { it.getString("uid") == uid }.mapNotNull { f ->
            db.find("users", "uid", f["friend_uid"])?.let { u ->
                JSONObject(true).apply {
                    FRIEND_KEYS.forEach { k -> u[k]?.let { put(k, it) } }
                    put("remark", f.getString("remark"))
                    put("letter", letterOf(f.getString("remark").orEmpty().ifEmpty { u.getString("username") }))
                }
            }
        }.sortedWith(compareBy({ when (it.getString("letter")) { "@" -> 0; "#" -> 2; else -> 1 } }, { it.getString("letter") }))
        ok(JSONObject(mapOf("list" to list)))
    }

    // The caller's tag messages, newest first, 10 a page below last_id ("0": from the newest).
    route("GET", "tag/get_message_history_list") { req ->
        val uid = req.me().getString("uid")
        val last = req.query["last_id"]?.toIntOrNull()?.takeIf { it > 0 } ?: Int.MAX_VALUE
        val page = db.where("tag_messages") { it.getString("from_uid") == uid && it.getIntValue("id") < last }
            .sortedByDescending { it.getIntValue("id") }.take(10).map { m ->
                val names = m.getJSONArray("recipients").mapNotNull { db.find("users", "uid", it)?.getString("nickname") }
                JSONObject(true).apply {
                    m.forEach { (k, v) -> if (k != "recipients") put(k, v) }
                    put("id", m.getString("id"))
                    put("user_count", names.size.toString())
                    put("usernames", names.joinToString("、"))
                }
            }
        val lastId = page.lastOrNull()?.getString("id") ?: "0"
        ok(JSONObject(mapOf("last_id" to lastId, "list_last_id" to lastId, "list" to page)))
    }

    // The sender withdraws a message; the peer is told over the IM channel.
    route("POST", "msg/revoke") { req ->
        val uid = req.me().getString("uid")
        val msg = db.find("im_messages", "mid", req.id("mid")) ?: throw Failure(404, "消息不存在")
        if (msg.getString("from") != uid) throw Failure(403, "只能撤回自己的消息")
        msg["revoked"] = true
        imRevoked(msg)
        ok(null)
    }

    // Where uploads go; stored files are written and read back by bucket and key.
    route("GET", "upload/token") { req ->
        req.me()
        ok(JSONObject(mapOf("endpoint" to "http://127.0.0.1:$port/oss", "bucketName" to "chat")))
    }
    route("PUT", "oss/{bucket}/{key}") { req ->
        val row = db.where("oss_files") { it.getString("bucket") == req.params["bucket"] && it.getString("key") == req.params["key"] }.firstOrNull()
            ?: db.insert("oss_files", JSONObject(mapOf("bucket" to req.params["bucket"], "key" to req.params["key"])))
        row["bytes"] = req.body
        ok("http://127.0.0.1:$port/oss/${req.params["bucket"]}/${req.params["key"]}")
    }
    // The data's own images (`files/{key}`) are bucket "files"; a key with none stored gets its kind's placeholder.
    val stored = { req: Req ->
        val bucket = req.params["bucket"] ?: "files"
        val row = db.where("oss_files") { it.getString("bucket") == bucket && it.getString("key") == req.params["key"] }.firstOrNull()
        row?.let { it["bytes"] as? ByteArray ?: it.getString("text").toByteArray() }
            ?: placeholderImage(req.id("key")) ?: throw Failure(404, "no file", 404)
    }
    route("GET", "oss/{bucket}/{key}", stored)
    route("GET", "files/{key}", stored)
}

/** Tells those who had a withdrawn message (channel D `im.revoke`). */
internal fun StubServer.imRevoked(msg: JSONObject) {
    val data = JSONObject(mapOf("mid" to msg["mid"], "type" to msg["type"], "from" to msg["from"], "to" to msg["to"]))
    recipients(msg).forEach { push("im", "im.revoke", data, it) }
}

/** Who hears of a message: a group's members (the data's groups), else its two sides. */
private fun StubServer.recipients(m: JSONObject): Collection<String> =
    if (m.getString("type") == "group") db.find("groups", "gid", m["to"])?.getJSONArray("members")?.map { it.toString() }.orEmpty()
    else setOf(m.getString("from"), m.getString("to"))

/** A kept message as it is relayed: with its sender's nickname and avatar, a group's with the group's name. */
private fun StubServer.relayed(m: JSONObject) = JSONObject(true).apply {
    putAll(m)
    db.find("users", "uid", m["from"])?.let { u -> put("nickname", u["nickname"]); put("avatar", u["avatar"]); put("from_avatar", u["avatar"]) }
    if (m.getString("type") == "group") db.find("groups", "gid", m["to"])?.let { put("groupname", it["name"]) }
}

/**
 * Channel D: on subscribing to "im" a user gets the messages kept for them (sent, received or their groups', not
 * withdrawn), is online in the data and their friends hear of it (friend.state); "im.send" keeps a message and passes
 * it to both sides or to the group's members.
 */
fun StubServer.imChannel() {
    socket.onSubscribe("im") { peer, ch ->
        val uid = peer.user?.getString("uid") ?: return@onSubscribe
        if (ch != "im") return@onSubscribe
        db.where("im_messages") { uid in recipients(it) && !it.getBooleanValue("revoked") }
            .sortedBy { it.getIntValue("timestamp") }.forEach { peer.send("im", "im.msg", relayed(it)) }
        peer.user?.put("state", "online")
        db.where("friends") { it.getString("friend_uid") == uid }
            .forEach { push("im", "friend.state", JSONObject(mapOf("uid" to uid, "state" to 1)), it.getString("uid")) }
    }
    socket.onSocket("im.send") { peer, _, data ->
        val uid = peer.user?.getString("uid") ?: return@onSocket
        val m = data as? JSONObject ?: return@onSocket
        val row = JSONObject(true).apply {
            put("mid", m.getString("mid") ?: "m" + (db.table("im_messages").size + 1))
            listOf("type", "to", "content_type", "content", "remark").forEach { put(it, m[it]) }
            put("from", uid)
            put("timestamp", (System.currentTimeMillis() / 1000).toInt())
        }
        db.insert("im_messages", row)
        recipients(row).forEach { push("im", "im.msg", relayed(row), it) }
    }
}
