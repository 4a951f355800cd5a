package com.ixnelin.moment.server

import android.os.Handler
import android.os.Looper
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.ixnelin.moment.R
import com.ixnelin.moment.base.AppContext
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.utils.Prefs
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The app's real-time channel: one WebSocket to the server at ws://<server host>:<server port + 1000>/ws (system
 * property `moment.socket.url` overrides), session token in header `token`. Every frame, both ways, is JSON
 * `{"ch": channel, "ev": event, "data": ...}`.
 * - subscribe(ch, listener) sends `{"ch":ch,"ev":"sub"}` for the first listener of a channel ("room:<ws_room_id>",
 *   "match:<tournament_id>" ...); unsubscribe(ch, listener) sends "unsub" after the last one.
 * - Frames the server pushes on a channel reach its listeners on the main thread: onMessage(ch, ev, data), data a
 *   fastjson JSONObject / JSONArray / plain value.
 * - send(ch, ev, data) sends any other frame. connect() opens the socket ahead of any subscription.
 * The socket opens with the first subscription, reopens after a failure or a close by the server (every 2 s) while
 * channels are subscribed and subscribes them again; it closes when the last channel is unsubscribed, or at once with
 * close().
 */
object SocketClient {
    fun interface Listener {
        fun onMessage(ch: String, ev: String, data: Any?)
    }

    private val listeners = LinkedHashMap<String, MutableList<Listener>>()
    private val main = Handler(Looper.getMainLooper())
    private val retry = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "socket-retry").apply { isDaemon = true } }
    private val client by lazy { OkClientHelper.client.newBuilder().readTimeout(0, TimeUnit.SECONDS).pingInterval(30, TimeUnit.SECONDS).build() }
    private var socket: WebSocket? = null
    private var wanted = false

    fun url(): String = System.getProperty("moment.socket.url") ?: run {
        val base = (System.getProperty("moment.server.url") ?: AppContext.get().getString(R.string.server_url)).toHttpUrl()
        "ws://${base.host}:${base.port + 1000}/ws"
    }

    @Synchronized
    fun connect() {
        wanted = true
        if (socket == null) open()
    }

    @Synchronized
    fun subscribe(ch: String, listener: Listener) {
        val list = listeners.getOrPut(ch) { mutableListOf() }
        list += listener
        connect()
        if (list.size == 1) send(ch, "sub", null)
    }

    @Synchronized
    fun unsubscribe(ch: String, listener: Listener) {
        val list = listeners[ch] ?: return
        list -= listener
        if (list.isNotEmpty()) return
        listeners.remove(ch)
        send(ch, "unsub", null)
        if (listeners.isEmpty()) close()
    }

    @Synchronized
    fun send(ch: String?, ev: String, data: Any?): Boolean =
        socket?.send(JSON.toJSONString(JSONObject(linkedMapOf<String, Any?>("ch" to ch, "ev" to ev, "data" to data)))) ?: false

    /** Closes the socket now and forgets every subscription. */
    @Synchronized
    fun close() {
        wanted = false
        listeners.clear()
        socket?.close(1000, null)
        socket = null
    }

    /** Drops the current socket and opens a new one (e.g. when the network is back). */
    @Synchronized
    fun reconnect() {
        socket?.cancel()
        socket = null
        if (wanted) open()
    }

    private fun open() {
        val request = Request.Builder().url(url())
        Prefs.getString(AppContext.get(), "token", null)?.let { request.header("token", it) }
        socket = client.newWebSocket(request.build(), Receiver())
        listeners.keys.forEach { send(it, "sub", null) }
    }

    private class Receiver : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            val frame = try { JSON.parseObject(text) } catch (e: Exception) { return }
            val ch = frame.getString("ch") ?: return
            val ev = frame.getString("ev") ?: return
            main.post {
                val targets = synchronized(SocketClient) { listeners[ch]?.toList() } ?: return@post
                targets.forEach { it.onMessage(ch, ev, frame["data"]) }
            }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = lost(webSocket)

        /** The server closed the socket (e.g. it restarted): like a failure. */
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
            lost(webSocket)
        }

        private fun lost(webSocket: WebSocket) {
            synchronized(SocketClient) {
                if (socket !== webSocket) return
                socket = null
                if (wanted) retry.schedule({ synchronized(SocketClient) { if (wanted && socket == null) open() } }, 2, TimeUnit.SECONDS)
            }
        }
    }
}
