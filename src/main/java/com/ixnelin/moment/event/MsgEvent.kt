package com.ixnelin.moment.event

import com.ixnelin.moment.entity.MsgBean

/** A chat message arrived or changed. */
class MsgEvent(val msg: MsgBean)
