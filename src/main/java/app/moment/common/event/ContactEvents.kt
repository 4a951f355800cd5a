package app.moment.common.event

/** The friend-application count changed (the count itself is in the settings). */
class ApplyCountEvent

/** A friend or group was added (action 1) or removed (action 2); [group] is "group" for groups. */
class OperatorEvent(val action: Int, val group: String?)

/** A friend came online (state 1) or went offline (other states). */
class UserOfflineEvent(val uid: String, val state: Int)
