/*
 * Downloads a file on a new background thread with the shared OkHttp client. It writes to a
 * ".part" file first and renames it when complete. Progress is posted to the main thread capped at
 * 0.99, so 1 is sent only after the rename call.
 */
package com.ixnelin.moment.manager

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.net.writeTo
import com.ixnelin.moment.utils.ScreenUtils
import okhttp3.Request
import java.io.File

/** Downloads chat files into the app's "downFile" folder; progress (0..1, 1 = done) goes to the callback on the main thread. */
class FileDownloader private constructor() {
    private val main = Handler(Looper.getMainLooper())

    fun download(ctx: Context, url: String, callback: (progress: Float, url: String?) -> Unit) {
        val target = File(ctx.getExternalFilesDir("downFile"), ScreenUtils.getFileName(url))
        Thread {
            try {
                OkClientHelper.client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    val body = response.body ?: return@use
                    // A failed or bodyless response ends silently, and the callback is not called
                    // at all.
                    if (!response.isSuccessful) return@use
                    val part = File(target.path + ".part")
                    // With an unknown length (total 0 or less), no progress is posted. Otherwise,
                    // for example, 50 of 200 bytes reports 0.25.
                    body.writeTo(part) { read, total ->
                        if (total > 0) main.post { callback(minOf(read / total.toFloat(), 0.99f), url) }
                    }
                    part.renameTo(target)
                    main.post { callback(1f, url) }
                }
            } catch (e: Exception) {
            }
        }.start()
    }

    companion object {
        private val instance = FileDownloader()

        @JvmStatic
        fun getInstance() = instance
    }
}
