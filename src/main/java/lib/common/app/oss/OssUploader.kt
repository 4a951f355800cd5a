package lib.common.app.oss

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.ixnelin.moment.entity.OssToken
import com.ixnelin.moment.net.OkClientHelper
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.util.UUID

/**
 * Puts local files into the object store (an HTTP PUT of each file to endPoint/bucket/key) as soon as it is made;
 * the callback gets the files' URLs, in order, or the failure, on the main thread. [objectKey] names the stored
 * object of a single file (null: a new unique name keeping the file's extension).
 */
class OssUploader(
    mContext: Context,
    endPoint: String?,
    bucket: String?,
    objectKey: String?,
    token: OssToken,
    callback: Callback,
    srcList: List<String>
) {
    interface Callback {
        fun onSuccess(urls: List<String>)
        fun onFailure(error: String?)
    }

    init {
        val main = Handler(Looper.getMainLooper())
        Thread {
            try {
                val urls = srcList.map { path ->
                    val file = File(path)
                    val key = objectKey ?: (UUID.randomUUID().toString() + file.name.substring(file.name.lastIndexOf('.').coerceAtLeast(0)))
                    val url = "$endPoint/$bucket/$key"
                    OkClientHelper.client.newCall(Request.Builder().url(url).put(file.asRequestBody()).build()).execute().use {
                        if (!it.isSuccessful) throw IllegalStateException("HTTP ${it.code}")
                    }
                    url
                }
                main.post { callback.onSuccess(urls) }
            } catch (e: Exception) {
                main.post { callback.onFailure(e.message) }
            }
        }.start()
    }
}
