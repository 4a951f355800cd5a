package com.ixnelin.moment.event

import com.ixnelin.moment.entity.msg.MsgBean

/**
 * A chat message event: type 1 a message arrived ([msg]); 15 a voice message was played, [key] its conversation
 * and [mid] the message; 16 a message was withdrawn ([msg] now a notice).
 */
class MsgEvent(
    val type: Int,
    val key: String = "",
    val mid: String? = null,
    val content: String? = null,
    val msg: MsgBean = MsgBean()
)
