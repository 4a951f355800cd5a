package com.ixnelin.moment.event

/** Offline messages arrived in the chat with [from] ([type] "friend" or "group"). */
class OfflineEvent(val type: String?, val from: String?)
