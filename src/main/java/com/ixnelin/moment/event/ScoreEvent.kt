package com.ixnelin.moment.event

/** Match states: [data] is a JSON array of SocketScoreBean. */
class ScoreEvent(val data: String)
