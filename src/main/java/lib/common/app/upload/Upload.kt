package lib.common.app.upload

/** A chat file waiting to be uploaded: [id] is its message's mid, [type] its content_type. */
class UploadTask(val id: String, val type: String, val path: String)

/** An upload's outcome for the screens: status 1 done, 2 failed. */
class UploadEvent(val id: String, val status: Int, val type: String)
