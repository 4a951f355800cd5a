// Replacement backend for tests and local runs: JDK HttpServer on the loopback, routes computed from Db.
package com.ixnelin.moment.stub

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class StubServer(val port: Int = DEFAULT_PORT, dataFile: File = defaultDataFile()) {

    val db = Db(dataFile)
    /** The real-time channel (PushServer.kt), on port + 1000. */
    val socket = PushServer(port + PushServer.PORT_OFFSET, db)
    private val routes = mutableListOf<Route>()
    private var server: HttpServer? = null

    init {
        registerRoutes()
    }

    /** [path] is relative, e.g. `get_match/{type}/detail/{tournament_id}`; `{name}` segments land in [Req.params]. */
    fun route(method: String, path: String, handler: (Req) -> Any?) {
        routes += Route(method.uppercase(), path.trim('/').split('/'), handler)
    }

    fun start(): StubServer {
        // No executor: requests are handled one at a time (under the Db lock, which the socket's hooks share).
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { handle(it) }
            start()
        }
        socket.start()
        runCatching { socket.awaitStart() }.onFailure { stop(); throw it }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
        socket.stop(1000)
    }

    private fun handle(ex: HttpExchange) {
        val (status, body) = try {
            synchronized(db) { answer(ex) }
        } catch (e: Throwable) {
            e.printStackTrace()
            500 to fail(500, e.toString())
        }
        // A handler's ByteArray is sent as it is (stored files); JSON answers name the port this server runs on.
        val bytes = body as? ByteArray ?: atPort(JSON.toJSONString(body), port).toByteArray()
        ex.responseHeaders.set("Content-Type", if (body is ByteArray) "application/octet-stream" else "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun answer(ex: HttpExchange): Pair<Int, Any?> {
        val method = ex.requestMethod.uppercase()
        val segments = ex.requestURI.path.trim('/').split('/')
        for (r in routes) {
            val params = r.match(method, segments) ?: continue
            // The app sends the text "null" for missing ids.
            params.entries.firstOrNull { it.value == "null" || it.value.isEmpty() }?.let { return 200 to fail(400, "missing ${it.key}") }
            val raw = ex.requestBody.readBytes()
            val form = if (ex.requestHeaders.getFirst("Content-Type").orEmpty().contains("x-www-form-urlencoded"))
                decode(raw.toString(Charsets.UTF_8)) else emptyMap()
            val req = Req(method, params, decode(ex.requestURI.rawQuery), form, ex.requestHeaders.getFirst("token"), db, raw)
            return try {
                200 to r.handler(req)
            } catch (f: Failure) {
                f.status to fail(f.code, f.message.orEmpty())
            }
        }
        return 404 to fail(404, "no route for $method ${ex.requestURI.path}")
    }

    private class Route(val method: String, val segments: List<String>, val handler: (Req) -> Any?) {
        fun match(method: String, path: List<String>): Map<String, String>? {
            if (method != this.method || path.size != segments.size) return null
            val params = mutableMapOf<String, String>()
            for ((s, p) in segments.zip(path)) {
                if (s.startsWith("{") && s.endsWith("}")) params[s.substring(1, s.length - 1)] = p
                else if (s != p) return null
            }
            return params
        }
    }

    companion object {
        val DEFAULT_PORT: Int get() = Integer.getInteger("moment.server.port", 8686)

        /** [json] with the addresses that the data file gives (the default port) on [port]. */
        fun atPort(json: String, port: Int) = json.replace("//127.0.0.1:8686/", "//127.0.0.1:$port/")

        fun defaultDataFile() = File(System.getProperty("moment.server.data", "stubs/server/data.json"))

        private fun decode(s: String?): Map<String, String> =
            s.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                val k = it.substringBefore('=')
                URLDecoder.decode(k, Charsets.UTF_8) to URLDecoder.decode(it.substring(k.length).removePrefix("="), Charsets.UTF_8)
            }
    }
}

/** One request as a handler sees it. */
class Req(
    val method: String,
    val params: Map<String, String>,
    val query: Map<String, String>,
    val form: Map<String, String>,
    val token: String?,
    private val db: Db,
    /** The request body as it came (an uploaded file). */
    val body: ByteArray = ByteArray(0)
) {
    /** The user whose session token came in header `token`, or null. */
    fun user(): JSONObject? =
        token?.let { db.find("sessions", "token", it) }?.let { db.find("users", "uid", it.getString("uid")) }

    /** Path, query or form value [name]; a missing, empty or "null" value answers code 400. */
    fun id(name: String): String =
        (params[name] ?: query[name] ?: form[name])?.takeIf { it.isNotEmpty() && it != "null" } ?: throw Failure(400, "missing $name")
}

/** Thrown by a handler to answer `{"code":code,"msg":msg}` with HTTP [status]: 200 for the API's answers, 404 for a stream that isn't there. */
class Failure(val code: Int, msg: String, val status: Int = 200) : RuntimeException(msg)

fun ok(data: Any?) = JSONObject(linkedMapOf<String, Any?>("code" to 200, "msg" to "ok", "data" to data))

fun fail(code: Int, msg: String) = JSONObject(linkedMapOf<String, Any?>("code" to code, "msg" to msg))

fun main() {
    val server = StubServer().start()
    println("stub server on http://127.0.0.1:${server.port}/")
    Thread.currentThread().join()
}
