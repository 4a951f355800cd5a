package com.ixnelin.moment.server

import com.alibaba.fastjson.JSONObject
import com.ixnelin.moment.entity.RoomBean
import com.ixnelin.moment.entity.RoomDeleteMsgEvent
import com.ixnelin.moment.event.ForbiddenEvent
import com.ixnelin.moment.event.MatchEvent
import com.ixnelin.moment.event.RoomInitEvent
import com.ixnelin.moment.event.RoomMsgEvent
import com.ixnelin.moment.event.UserMsgDeleteEvent
import org.greenrobot.eventbus.EventBus

/**
 * The live rooms' chat over SocketClient: a joined room is channel "room:<ws_room_id>"; its frames become EventBus
 * events: room.msg → RoomMsgEvent, room.init → RoomInitEvent, room.delete {mid} → RoomDeleteMsgEvent,
 * room.forbid {type, roomId, uid} → ForbiddenEvent, room.user_purge {uid} → UserMsgDeleteEvent,
 * room.match {roomId, matchId, memberId, type} → MatchEvent.
 */
class RoomServer private constructor() {
    private val rooms = mutableSetOf<String>()

    private val listener = SocketClient.Listener { ch, ev, data ->
        val roomId = ch.removePrefix("room:")
        val o = data as? JSONObject
        val event: Any? = when (ev) {
            "room.msg" -> o?.toJavaObject(RoomBean::class.java)?.let { RoomMsgEvent(it) }
            "room.init" -> RoomInitEvent(roomId)
            "room.delete" -> o?.toJavaObject(RoomBean::class.java)?.let { RoomDeleteMsgEvent(it) }
            "room.forbid" -> o?.let { ForbiddenEvent(it.getIntValue("type"), it.getString("roomId"), it.getString("uid")) }
            "room.user_purge" -> o?.toJavaObject(RoomBean::class.java)?.let { UserMsgDeleteEvent(it) }
            "room.match" -> o?.let { MatchEvent(it.getString("roomId"), it.getString("matchId"), it.getString("memberId"), it.getString("type")) }
            else -> null
        }
        event?.let { EventBus.getDefault().post(it) }
    }

    fun connect() = SocketClient.connect()

    fun joinRoom(roomId: String?) {
        if (roomId.isNullOrEmpty() || !rooms.add(roomId)) return
        SocketClient.subscribe("room:$roomId", listener)
    }

    fun leaveRoom(roomId: String?) {
        if (roomId == null || !rooms.remove(roomId)) return
        SocketClient.unsubscribe("room:$roomId", listener)
    }

    /** Leaves every joined room (the socket closes when nothing else is subscribed). */
    fun disconnect() {
        rooms.toList().forEach { leaveRoom(it) }
    }

    companion object {
        private val instance = RoomServer()

        @JvmStatic
        fun getInstance(): RoomServer = instance
    }
}
