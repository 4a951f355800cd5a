package com.ixnelin.moment.event

/** A user was banned: type 1 in room [roomId], type 2 in every room. */
class ForbiddenEvent(val type: Int, val roomId: String?, val uid: String?)
