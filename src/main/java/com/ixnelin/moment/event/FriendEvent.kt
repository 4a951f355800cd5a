package com.ixnelin.moment.event

/** A friend-list change pushed by the server: "friendApply", "init", "addFriend", "clearApplyCount". */
class FriendEvent(val type: String)
