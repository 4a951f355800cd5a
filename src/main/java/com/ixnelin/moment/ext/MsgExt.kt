package com.ixnelin.moment.ext

import android.content.Context
import com.ixnelin.moment.R
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.image.ImageUrl
import com.ixnelin.moment.widget.chatPop.PopItem
import com.ixnelin.moment.widget.chatPop.PopType

/** A message's file reference (image, thumbnail, voice, file) as a full URL. */
fun String?.toImageUrl(): String = ImageUrl.of(this)

/** A message as a list or a quote names it: a picture, video, voice or file by its kind ([图片] ...), a text by itself. */
fun Context.msgSummary(kind: String?, content: String?): String? = when (kind) {
    "img" -> "[" + getString(R.string.str_picture) + "]"
    "video" -> "[" + getString(R.string.str_video) + "]"
    "voice" -> "[" + getString(R.string.communication_record_audio) + "]"
    "file" -> "[" + getString(R.string.str_file) + "]"
    else -> content
}

/**
 * The long-press menu of a message: call records and notices can only be deleted; withdraw is for one's own
 * messages or a group admin; delete-for-all for a group admin; add-emoji for images.
 */
fun Context.buildPopItems(msg: MsgBean, isAdmin: Boolean): List<PopItem> {
    val types = mutableListOf(PopType.Delete)
    if (msg.content_type !in listOf("call", "group_notice", "notice")) {
        if (msg.orientation == 1 || isAdmin) types += PopType.WithDraw
        if (isAdmin) types += PopType.DeleteAll
        if (msg.content_type != "voice") types += listOf(PopType.Forward, PopType.Collection)
        types += listOf(PopType.Quote, PopType.MultipleSelect)
        if (msg.content_type == "img") types += PopType.AddEmoji
    }
    val titles = resources.getStringArray(R.array.chat_pop_titles)
    return types.map { PopItem(it, titles[it.ordinal]) }
}
