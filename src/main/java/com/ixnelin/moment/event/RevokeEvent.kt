package com.ixnelin.moment.event

/** A chat message was withdrawn ([type] "revoke"; [data].uid: the peer). */
class RevokeEvent(val type: String?, val data: Data?) {
    class Data(val uid: String?)
}
