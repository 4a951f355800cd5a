package com.ixnelin.moment.listener

import com.ixnelin.moment.entity.msg.MsgBean

/** What a chat screen does for the message views' menus and taps (preview kind 1 image, 2 video). */
interface ChatMsgListener {
    fun onDelete(msg: MsgBean)
    fun onDeleteAll(msg: MsgBean)
    fun onWithDraw(msg: MsgBean)
    fun onForward(msg: MsgBean)
    fun onCollection(msg: MsgBean)
    fun onQuote(msg: MsgBean)
    fun onMultipleSelect()
    fun onPreview(msg: MsgBean, kind: Int)
}
