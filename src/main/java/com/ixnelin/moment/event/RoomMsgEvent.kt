package com.ixnelin.moment.event

import com.ixnelin.moment.entity.RoomBean

/** A chat-room message pushed by the server (channel "room:<id>", ev room.msg). */
class RoomMsgEvent(val msg: RoomBean)
