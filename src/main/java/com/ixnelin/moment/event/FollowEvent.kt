package com.ixnelin.moment.event

/** A match was followed (isFollow 1) or unfollowed (0); genre 1 football, 2 basketball; source names the view. */
class FollowEvent(val tournamentId: Long, val genre: Int, val isFollow: Int, val source: String)
