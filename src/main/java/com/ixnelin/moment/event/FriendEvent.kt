package com.ixnelin.moment.event

/** A friend-list change: "friendApply", "init", "addFriend", "clearApplyCount". */
class FriendEvent(val type: String)
