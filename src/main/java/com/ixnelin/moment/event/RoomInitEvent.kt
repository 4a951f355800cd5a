package com.ixnelin.moment.event

/** The room was (re)joined: the chat panel fetches what it missed. */
class RoomInitEvent(val roomId: String?)
