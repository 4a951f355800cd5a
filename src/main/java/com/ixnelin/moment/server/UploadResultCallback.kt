package com.ixnelin.moment.server

import com.ixnelin.moment.base.AppContext
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.OssToken
import lib.common.app.oss.OssUploader
import lib.common.app.upload.UploadEvent
import lib.common.app.upload.UploadTask
import org.greenrobot.eventbus.EventBus

/**
 * An upload's end: the message goes out over the IM channel with the stored file's URL, or is marked failed. One's own
 * kept message keeps its local path (MsgFile opens a sent file as-is).
 */
class UploadResultCallback(private val upload: UploadTask, private val thread: SocketThread, private val token: OssToken) : OssUploader.Callback {
    override fun onSuccess(urls: List<String>) {
        DbDao.getInstance(AppContext.get()).getMsg(upload.id)?.let {
            it.content = urls.first()
            thread.send(it)
        }
        thread.updateMessageStatus(upload.id, status = 1)
        EventBus.getDefault().post(UploadEvent(id = upload.id, status = 1, type = upload.type))
        thread.removeUploadTask(upload.id)
    }

    override fun onFailure(error: String?) {
        EventBus.getDefault().post(UploadEvent(id = upload.id, status = 2, type = upload.type))
        thread.updateMessageStatus(upload.id, status = 2)
        thread.removeUploadTask(upload.id)
    }
}
