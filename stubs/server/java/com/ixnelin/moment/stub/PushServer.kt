// Real-time channel of the replacement backend: a WebSocket server (Java-WebSocket) on the loopback,
// port = HTTP port + 1000, path /ws; the app's SocketClient connects with its session in header `token`.
// Frames both ways are JSON {"ch": channel, "ev": event, "data": ...}. A client sends ev "sub"/"unsub" for a channel;
// routes push to a channel's subscribers with push(ch, ev, data[, uid]) and react to subscriptions (onSubscribe) and
// to other client frames (onSocket). Hooks run under the Db lock, like the HTTP handlers.
package com.ixnelin.moment.stub

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class PushServer(port: Int, private val db: Db) : WebSocketServer(InetSocketAddress(InetAddress.getLoopbackAddress(), port)) {

    /** One connected client: its user (from the token, or null) and the channels it subscribed. */
    inner class Peer(private val conn: WebSocket, val user: JSONObject?) {
        val channels: MutableSet<String> = ConcurrentHashMap.newKeySet()

        fun send(ch: String, ev: String, data: Any?) = sendText(text(ch, ev, data))

        internal fun sendText(text: String) = conn.send(text)
    }

    private val peers = ConcurrentHashMap<WebSocket, Peer>()
    private val subscribeHooks = mutableListOf<Pair<String, (Peer, String) -> Unit>>()
    private val eventHooks = mutableMapOf<String, (Peer, String?, Any?) -> Unit>()

    init {
        isReuseAddr = true
    }

    fun onSubscribe(prefix: String, hook: (Peer, String) -> Unit) {
        subscribeHooks += prefix to hook
    }

    fun onSocket(ev: String, hook: (Peer, String?, Any?) -> Unit) {
        eventHooks[ev] = hook
    }

    /** Sends to every subscriber of [ch]; only to the connections of user [uid] when given. */
    fun push(ch: String, ev: String, data: Any?, uid: String? = null) {
        val text = text(ch, ev, data)
        peers.values.filter { ch in it.channels && (uid == null || it.user?.getString("uid") == uid) }
            .forEach { runCatching { it.sendText(text) } }
    }

    /** A frame whose addresses name the HTTP port this server runs beside, as its HTTP answers do. */
    private fun text(ch: String, ev: String, data: Any?) = StubServer.atPort(frame(ch, ev, data), port - PORT_OFFSET)

    fun subscribers(ch: String): Int = peers.values.count { ch in it.channels }

    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
        val token = handshake.getFieldValue("token").takeIf { it.isNotEmpty() }
        val user = synchronized(db) { token?.let { db.find("sessions", "token", it) }?.let { db.find("users", "uid", it.getString("uid")) } }
        peers[conn] = Peer(conn, user)
    }

    override fun onMessage(conn: WebSocket, message: String) {
        val peer = peers[conn] ?: return
        val m = runCatching { JSON.parseObject(message) }.getOrNull() ?: return
        val ch = m.getString("ch")
        synchronized(db) {
            when (val ev = m.getString("ev")) {
                "sub" -> if (ch != null && peer.channels.add(ch)) subscribeHooks.filter { ch.startsWith(it.first) }.forEach { it.second(peer, ch) }
                "unsub" -> peer.channels.remove(ch)
                else -> eventHooks[ev]?.invoke(peer, ch, m["data"])
            }
        }
    }

    override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
        peers.remove(conn)
    }

    private val started = CountDownLatch(1)
    @Volatile private var failure: Exception? = null

    /** Waits until the server listens; throws the error that stopped it (e.g. its port still taken). */
    fun awaitStart() {
        started.await(5, TimeUnit.SECONDS)
        failure?.let { throw it }
    }

    /** With no connection, the error stopped the server. */
    override fun onError(conn: WebSocket?, ex: Exception) {
        if (conn == null) failure = ex
        started.countDown()
    }

    override fun onStart() = started.countDown()

    companion object {
        const val PORT_OFFSET = 1000

        fun frame(ch: String, ev: String, data: Any?): String =
            JSON.toJSONString(JSONObject(linkedMapOf<String, Any?>("ch" to ch, "ev" to ev, "data" to data)))
    }
}

fun StubServer.push(ch: String, ev: String, data: Any?, uid: String? = null) = socket.push(ch, ev, data, uid)
