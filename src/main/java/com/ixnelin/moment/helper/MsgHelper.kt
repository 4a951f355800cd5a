package com.ixnelin.moment.helper

import android.content.Context
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.ext.buildPopItems
import com.ixnelin.moment.ext.toImageUrl
import com.ixnelin.moment.widget.chatPop.PopItem

/** The message helpers under the names the Kotlin message views call. */
object MsgHelper {
    fun getPopList(ctx: Context, msg: MsgBean, isAdmin: Boolean): List<PopItem> = ctx.buildPopItems(msg, isAdmin)

    fun getFullUrl(path: String?): String = path.toImageUrl()
}
