package com.ixnelin.moment.net

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.alibaba.fastjson.JSON
import com.ixnelin.moment.base.AppContext
import com.ixnelin.moment.callback.NetCallback
import com.ixnelin.moment.utils.Prefs
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Every server call of the app. Paths are relative to the server address (the `server_url` setting, or the
 * system property `moment.server.url`); the answer is parsed into the given class and handed to the callback on
 * the main thread, unless the screen that asked is finishing (no answer) or was destroyed (no answer, no error).
 * The session token, when there is one, goes in the `token` header.
 */
object OkClientHelper {
    val instance get() = this

    val client: OkHttpClient by lazy {
        OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build()
    }
    private val main = Handler(Looper.getMainLooper())

    fun baseUrl(ctx: Activity?): String =
        System.getProperty("moment.server.url") ?: (ctx ?: AppContext.get()).getString(com.ixnelin.moment.R.string.server_url)

    fun url(ctx: Activity?, path: String): String = if (path.startsWith("http")) path else baseUrl(ctx) + path

    fun request(ctx: Activity?, url: String, cls: Class<*>, cb: NetCallback) = get(ctx, url, cls, cb)

    fun get(ctx: Activity?, url: String, cls: Class<*>, cb: NetCallback) =
        call(ctx, Request.Builder().url(url(ctx, url)), cls, cb)

    fun post(ctx: Activity?, url: String, body: FormBody, cls: Class<*>, cb: NetCallback) =
        call(ctx, Request.Builder().url(url(ctx, url)).post(body), cls, cb)

    fun postForm(ctx: Activity?, url: String, body: FormBody, cls: Class<*>, cb: NetCallback) = post(ctx, url, body, cls, cb)

    private fun call(ctx: Activity?, builder: Request.Builder, cls: Class<*>, cb: NetCallback) {
        Prefs.getString(ctx, "token", null)?.takeIf { it.isNotEmpty() }?.let { builder.header("token", it) }
        client.newCall(builder.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                main.post { if (ctx?.isDestroyed != true) cb.onError(e) }
            }

            override fun onResponse(call: Call, response: Response) {
                val result = try {
                    response.use {
                        if (!it.isSuccessful) throw IOException("HTTP ${it.code}")
                        JSON.parseObject(it.body!!.string(), cls)
                    }
                } catch (e: Exception) {
                    main.post { if (ctx?.isDestroyed != true) cb.onError(e) }
                    return
                }
                main.post { if (ctx?.isFinishing != true && ctx?.isDestroyed != true) cb.onSuccess(result) }
            }
        })
    }
}
