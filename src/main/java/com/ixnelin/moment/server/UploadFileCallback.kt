/*
 * Handles the reply to an OSS token request for one UploadTask. A null token fails the task:
 * status 2 is posted on EventBus and written to the SocketThread message, and then the task is
 * removed. Otherwise the token takes the task's path and an OssUploader is built for that single
 * file, with UploadResultCallback as its result handler.
 */
package com.ixnelin.moment.server

import com.ixnelin.moment.entity.OssToken
import lib.common.app.upload.UploadEvent
import lib.common.app.upload.UploadTask
import lib.common.app.oss.OssUploader
import org.greenrobot.eventbus.EventBus

class UploadFileCallback(
        private val upload: UploadTask,
        private val thread: SocketThread
) : Function1<OssToken?, Unit> {
    /**
     * Implementing Function1 lets an instance be passed as a plain (OssToken?) -> Unit callback.
     */
    override fun invoke(token: OssToken?) {
        onTokenReceived(token)
    }

    fun onTokenReceived(token: OssToken?) {
        if (token == null) {
            // No token: report the upload as failed and drop it
            EventBus.getDefault().post(UploadEvent(id = upload.id, status = 2, type = upload.type))
            thread.updateMessageStatus(upload.id, status = 2)
            thread.removeUploadTask(upload.id)
            return
        }
        token.path = upload.path
        OssUploader(
                mContext = SocketThread.context,
                endPoint = token.endpoint,
                bucket = token.bucketName,
                null,
                token = token,
                callback = UploadResultCallback(upload, thread, token),
                srcList = listOf(upload.path)
        )
    }
}
