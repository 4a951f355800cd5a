package com.ixnelin.moment

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.ixnelin.moment.server.RoomServer
import com.ixnelin.moment.server.SocketClient
import com.ixnelin.moment.stub.StubServer
import org.robolectric.Shadows.shadowOf

/** The replacement server on the port that the app's server_url names, restarted from the seed data for each test. */
object TestServer {
    private var server: StubServer? = null

    fun fresh(): StubServer {
        server?.stop()
        // As in a new app process, the channel keeps no subscription of an earlier test's screens.
        RoomServer.getInstance().disconnect()
        SocketClient.close()
        // The stopped server may hold its channel's port a moment longer.
        repeat(10) { runCatching { return StubServer().start().also { server = it } }; Thread.sleep(300) }
        return StubServer().start().also { server = it }
    }
}

/** Runs the main looper until [done] holds (server answers arrive on other threads), at most [ms] milliseconds. */
fun waitUntil(ms: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + ms
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** The texts of the shown TextViews under [view], in layout order. */
fun visibleTexts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/** A form POST to the server's update hooks (`_admin/...`), as the data's owner would change it. */
fun admin(server: StubServer, path: String, vararg form: Pair<String, String>) {
    val body = okhttp3.FormBody.Builder().apply { form.forEach { add(it.first, it.second) } }.build()
    okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url("http://127.0.0.1:${server.port}/$path").post(body).build()).execute().close()
}

/** A second account, [uid] with a session of its own, on the server's chat channel: the contents of the messages it receives. */
class Peer(server: StubServer, uid: String) {
    val received: MutableList<String?> = java.util.concurrent.CopyOnWriteArrayList()
    private val socket = okhttp3.OkHttpClient().newWebSocket(okhttp3.Request.Builder().url("ws://127.0.0.1:${server.port + 1000}/ws")
        .header("token", synchronized(server.db) { server.db.insert("sessions", JSONObject(mapOf("token" to "t-$uid", "uid" to uid))) }.getString("token")).build(),
        object : okhttp3.WebSocketListener() {
            override fun onMessage(webSocket: okhttp3.WebSocket, text: String) {
                JSON.parseObject(text).takeIf { it["ev"] == "im.msg" }?.let { received += it.getJSONObject("data").getString("content") }
            }
        }).apply { send("""{"ch":"im","ev":"sub"}""") }

    fun close() = socket.close(1000, null)
}
