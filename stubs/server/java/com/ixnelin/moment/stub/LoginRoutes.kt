// Sign-in of the replacement backend (the app's sign-in stand-in posts here): a new session token for a known account.
package com.ixnelin.moment.stub

import com.alibaba.fastjson.JSONObject
import java.util.UUID

fun StubServer.loginRoutes() {
    route("POST", "login") { req ->
        val user = db.find("users", "username", req.id("username")) ?: throw Failure(404, "账号不存在")
        val session = db.insert("sessions", JSONObject(linkedMapOf<String, Any?>("token" to UUID.randomUUID().toString(), "uid" to user.getString("uid"))))
        ok(session)
    }
}
