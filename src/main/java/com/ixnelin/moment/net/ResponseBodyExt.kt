package com.ixnelin.moment.net

import okhttp3.ResponseBody
import java.io.File

/** Writes the body to [file], telling [onRead] the bytes written so far and the total (-1 when unknown) after each chunk. */
fun ResponseBody.writeTo(file: File, onRead: (done: Long, total: Long) -> Unit) {
    val total = contentLength()
    var done = 0L
    file.outputStream().use { out ->
        byteStream().use { input ->
            val buf = ByteArray(8192)
            while (true) {
                val n = input.read(buf)
                if (n < 0) break
                out.write(buf, 0, n)
                done += n
                onRead(done, total)
            }
        }
    }
}
