/*
 * Renders a file message bubble, taking the name, size and type icon from a JSON remark and
 * swapping the icon and text sides by orientation. The side tips use orientation 1 for our own
 * messages, while applyOrientationLayout tests for 0. A click asks for storage permission where
 * required, then opens a file in FileBrowserActivity. For our own messages that file is the
 * content path; for incoming ones it is the copy under the app's "downFile" directory, and if that
 * copy is missing a download starts and feeds its progress to sectorView. A long click opens the
 * same popup as the other message types and routes actions to the hosting ChatMsgOperation.
 */
package com.ixnelin.moment.msgType

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.view.Gravity
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.alibaba.fastjson.JSON
import com.ixnelin.moment.R
import com.ixnelin.moment.callback.ChatMsgOperation
import com.ixnelin.moment.entity.AdminBean
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.extension.isOreoOrLater
import com.ixnelin.moment.helper.MsgHelper
import com.ixnelin.moment.manager.FileDownloader
import com.ixnelin.moment.module.chat.FileBrowserActivity
import com.ixnelin.moment.utils.ScreenUtils as CommonUtil
import com.ixnelin.moment.widget.chatPop.PopType
import com.ixnelin.moment.widget.chatPop.ChatPopWindow
import com.ixnelin.moment.widget.chatPop.OnPopItemClickListener as OnPopClickListener
import com.ixnelin.moment.widget.chatPop.PopItem
import java.io.File
import kotlinx.android.synthetic.main.layout_msg_file.view.*
import org.jetbrains.anko.startActivity

/**
 * Unlike MsgAudio, disabled comes before admin in this constructor, so positional calls must
 * follow this order.
 */
@SuppressLint("ViewConstructor")
class MsgFile(
    context: Context,
    val msgBean: MsgBean,
    canForward: Boolean = false,
    disabled: Boolean? = null,
    admin: AdminBean? = null
) : BaseTypeMsgView(context) {

    override val layoutId: Int
        get() = R.layout.layout_msg_file

    init {
        // 根据消息方向切换左右两侧图标的显隐
        if (msgBean.orientation == 1) {
            ivFileTipLeft.visibility = View.GONE
            ivFileTipRight.visibility = View.VISIBLE
        } else {
            ivFileTipLeft.visibility = View.VISIBLE
            ivFileTipRight.visibility = View.GONE
        }

        // 根据消息方向调整布局位置（文件图标与内容左右互换）
        applyOrientationLayout(msgBean.orientation)

        try {
            // A key missing from remark is rendered as the text "null"; a remark that fails to
            // parse or read drops into the catch branch.
            val remarkObj = JSON.parseObject(msgBean.remark)
            tvFileName.text = "${remarkObj["fileName"]}"
            tvFileSize.text = "${remarkObj["fileSize"]}"
            // Our own files are always shown as present, while incoming ones rely on the persisted
            // isFileExist flag.
            if (msgBean.orientation == 1) {
                sectorView.setFileExist(true)
            } else {
                sectorView.setFileExist(msgBean.isFileExist)
            }

            // An unlisted or absent fileType falls to the generic icon.
            when (remarkObj["fileType"]) {
                "word" -> ivFileIcon.setImageResource(R.mipmap.ic_file_word)
                "excel" -> ivFileIcon.setImageResource(R.mipmap.ic_file_excel)
                "ppt" -> ivFileIcon.setImageResource(R.mipmap.ic_file_ppt)
                "pdf" -> ivFileIcon.setImageResource(R.mipmap.ic_file_pdf)
                "zip" -> ivFileIcon.setImageResource(R.mipmap.ic_file_zip)
                "txt" -> ivFileIcon.setImageResource(R.mipmap.ic_file_txt)
                else -> ivFileIcon.setImageResource(R.mipmap.ic_file_other)
            }
        } catch (e: Exception) {
            ivFileIcon.setImageResource(R.mipmap.ic_file_other)
            // The raw remark becomes the name, and the size reads "未知" (unknown).
            tvFileName.text = msgBean.remark
            tvFileSize.text = "未知"
        }

        // The listeners sit on the whole bubble, not just the icon or text.
        setOnClickListener { onFileClick(context) }
        setOnLongClickListener { onFileLongClick(context, disabled, admin, canForward) }
    }

    /** 根据接收/发送方向切换文件图标与内容的屏幕位置 */
    fun applyOrientationLayout(orientation: Int) {
        // Each branch unsets the opposite side's constraints, so a reused view never keeps both sets.
        val params = ivFileIcon.layoutParams as ConstraintLayout.LayoutParams
        val contentParams = llFileContent.layoutParams as ConstraintLayout.LayoutParams
        // For 0 the icon is pinned to the parent's end and the text spans from the parent's start
        // to the icon. Any other value mirrors this, with the text running from the icon's end to
        // the parent's end.
        llFileContent.gravity = if (orientation == 0) Gravity.START else Gravity.END
        when (orientation) {
            // 对方发送：内容在左，icon 在右
            0 -> {
                params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                params.startToStart = ConstraintLayout.LayoutParams.UNSET

                contentParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                contentParams.endToStart = R.id.ivFileIcon
                contentParams.startToEnd = ConstraintLayout.LayoutParams.UNSET
                contentParams.endToEnd = ConstraintLayout.LayoutParams.UNSET
            }
            // 自己发送：icon 在左，内容在右
            else -> {
                params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                params.endToEnd = ConstraintLayout.LayoutParams.UNSET

                contentParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                contentParams.endToStart = ConstraintLayout.LayoutParams.UNSET
                contentParams.startToEnd = R.id.ivFileIcon
                contentParams.startToStart = ConstraintLayout.LayoutParams.UNSET
            }
        }
        // Reassigning the params makes the view request a new layout, so the changed constraints
        // take effect.
        ivFileIcon.layoutParams = params
        llFileContent.layoutParams = contentParams
    }

    private fun onFileClick(context: Context) {
        // Only on Oreo or later does a missing write permission stop the click, using request code
        // 153; the context must be an Activity for the cast to succeed.
        if (isOreoOrLater() && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                context as Activity,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                153
            )
            return
        }

        if (msgBean.orientation != 1) {
            // The local name comes from CommonUtil.getFileName(content) inside the app-specific
            // "downFile" directory.
            val file = File(context.getExternalFilesDir("downFile"), CommonUtil.getFileName(msgBean.content))
            if (file.exists()) {
                msgBean.isFileExist = true
                sectorView.setFileExist(true)
                context.startActivity<FileBrowserActivity>("path" to file.absolutePath)
            }

            // This is a separate check rather than an else, but after the open branch the file
            // still exists, so no download starts.
            if (!file.exists()) {
                FileDownloader.getInstance().download(
                    context.applicationContext,
                    MsgHelper.getFullUrl(msgBean.content)
                ) { progress, url ->
                    if (url == msgBean.content) {
                        // Progress is applied only when the reported url equals msgBean.content,
                        // although the download is requested with the full URL from
                        // MsgHelper.getFullUrl.
                        setDownloadProgress(progress)
                    }
                }
            }
        } else {
            // For our own messages, content is used directly as the local file path.
            context.startActivity<FileBrowserActivity>("path" to msgBean.content)
        }
    }

    fun setDownloadProgress(progress: Float) {
        try {
            // A value of 1 or more marks the file present on the UI thread through post. For
            // example, 0.5 only moves the sector, while 1.0 also flips isFileExist. Any exception
            // thrown here is swallowed.
            if (progress >= 1) {
                post {
                    msgBean.isFileExist = true
                    sectorView.setFileExist(true)
                }
            }
            sectorView.setProgress(progress)
        } catch (e: Exception) {}
    }

    private fun onFileLongClick(context: Context, disabled: Boolean?, admin: AdminBean?, canForward: Boolean): Boolean {
        // Returning true consumes the long press even when disabled, so the click handler never
        // fires after it.
        if (disabled == true) return true

        val chatPop = ChatPopWindow(context)
        val pops = MsgHelper.getPopList(context, msgBean, admin?.isAdmin ?: false)
        chatPop.setPopList(pops)
        chatPop.setOnPopClickListener(object : OnPopClickListener {
            override fun onPopClick(pop: PopItem) {
                when (pop.type) {
                    // Every action casts the context to ChatMsgOperation, so this view must be
                    // hosted by a context that implements it.
                    PopType.Delete -> (context as ChatMsgOperation).deleteMsg(msgBean)
                    PopType.WithDraw -> (context as ChatMsgOperation).withdrawMsg(msgBean)
                    PopType.DeleteAll -> (context as ChatMsgOperation).deleteMsgForAll(msgBean)
                    PopType.Forward -> (context as ChatMsgOperation).forwardMsg(msgBean)
                    PopType.Collection -> (context as ChatMsgOperation).collectMsg(msgBean)
                    PopType.Quote -> (context as ChatMsgOperation).quoteMsg(msgBean)
                    PopType.MultipleSelect -> {
                        // The message is checked before multi-select starts, so it is preselected.
                        msgBean.setChecked(true)
                        (context as ChatMsgOperation).startMultiSelect()
                    }
                    else -> {}
                }
            }
        })
        chatPop.show(this, canForward, msgBean.orientation)
        return true
    }
}
