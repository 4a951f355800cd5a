/*
 * Downloads an image with the shared OkHttp client and writes it into the public Pictures folder,
 * then reports a message string back on the main thread.
 */
package com.ixnelin.moment.extension

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Looper
import com.ixnelin.moment.net.OkClientHelper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException

/** Saves the image at [url] into the Pictures folder; [done] gets the message to show, on the main thread. */
fun downloadImage(ctx: Context, url: String, done: (String?) -> Unit) {
    // OkHttp callbacks run on a background thread, so both the failure and the response paths post
    // done through this main-thread handler.
    val main = Handler(Looper.getMainLooper())
    OkClientHelper.client.newCall(Request.Builder().url(url).build()).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            main.post { done(ctx.getString(com.ixnelin.moment.R.string.image_save_failed)) }
        }

        override fun onResponse(call: Call, response: Response) {
            val msg = try {
                response.use {
                    // A non-2xx answer is thrown here, so it ends in the same failure message as a
                    // network error.
                    if (!it.isSuccessful) throw IOException("HTTP ${it.code}")
                    val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
                    // The name is the URL's last path segment without its query, e.g.
                    // ".../a/b.jpg?x=1" gives "b.jpg". The time prefix keeps repeated saves of one
                    // URL apart.
                    val name = url.substringAfterLast('/').substringBefore('?').ifEmpty { "image" }
                    val file = File(dir, "${System.currentTimeMillis()}_$name")
                    file.outputStream().use { out -> it.body!!.byteStream().copyTo(out) }
                    ctx.getString(com.ixnelin.moment.R.string.image_saved, file.path)
                }
            } catch (e: Exception) {
                ctx.getString(com.ixnelin.moment.R.string.image_save_failed)
            }
            main.post { done(msg) }
        }
    })
}
