package com.ixnelin.moment.event

/** The anchor of room [roomId] switched to another match. */
class MatchEvent(val roomId: String?, val matchId: String?, val memberId: String?, val type: String?)
