package com.ixnelin.moment.callback

import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.listener.ChatMsgListener

/** The message-menu actions under the names the Kotlin message views call; each is the listener's. */
interface ChatMsgOperation : ChatMsgListener {
    fun deleteMsg(msg: MsgBean) = onDelete(msg)
    fun withdrawMsg(msg: MsgBean) = onWithDraw(msg)
    fun deleteMsgForAll(msg: MsgBean) = onDeleteAll(msg)
    fun forwardMsg(msg: MsgBean) = onForward(msg)
    fun collectMsg(msg: MsgBean) = onCollection(msg)
    fun quoteMsg(msg: MsgBean) = onQuote(msg)
    fun startMultiSelect() = onMultipleSelect()
}
