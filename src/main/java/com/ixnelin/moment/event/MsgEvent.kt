package com.ixnelin.moment.event

import com.ixnelin.moment.entity.msg.MsgBean

/**
 * A chat message event: type 1 a message arrived ([msg]), 2 a kept message changed (withdrawn, sending state);
 * 15 a voice message was played, [key] its conversation
 * and [mid] the message.
 */
class MsgEvent(
    val type: Int,
    val key: String = "",
    val mid: String? = null,
    val content: String? = null,
    val msg: MsgBean = MsgBean()
)
