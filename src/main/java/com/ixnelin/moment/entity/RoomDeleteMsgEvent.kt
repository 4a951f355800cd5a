package com.ixnelin.moment.entity

/** Messages were deleted by a moderator: [bean].mid holds the deleted mid(s). */
class RoomDeleteMsgEvent(val bean: RoomBean)
