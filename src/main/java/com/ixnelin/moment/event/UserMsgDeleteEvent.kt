package com.ixnelin.moment.event

import com.ixnelin.moment.entity.RoomBean

/** All messages of [bean].uid are to be removed. */
class UserMsgDeleteEvent(val bean: RoomBean)
