package com.ixnelin.moment.event

/** The signed-in user's profile changed: pages showing it fetch it again. */
class UpdateInfoEvent
