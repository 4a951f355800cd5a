/*
 * Parses sample server answers with fastjson straight into three response holder classes, then
 * checks the nested objects, lists and scalar fields each one fills.
 */
package com.ixnelin.moment.entity

import com.alibaba.fastjson.JSON
import com.ixnelin.moment.entity.live.ChatRoomData
import com.ixnelin.moment.entity.live.LiveDetailsData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The holders as OkClientHelper fills them (fastjson, the class the screen names). */
class ResponseHoldersTest {
    @Test
    fun answersFillTheNestedHolders() {
        // A chat room answer nests a list under data.data; perm comes back as the string 3 and ext
        // as the raw JSON text, left unparsed.
        val room = JSON.parseObject("""{"code":200,"data":{"is_ban":1,"is_del":0,"data":[{"mid":"5","uid":"u1",
            "nickname":"Ann","content":"hi","content_type":"txt","perm":"3","ext":"{\"uid\":\"a1\"}","room_id":"r1"}]}}""",
            ChatRoomData::class.java)
        assertEquals(listOf(200, 1, 0), listOf(room.code, room.data.is_ban, room.data.is_del))
        assertEquals(listOf("5", "u1", "3", "{\"uid\":\"a1\"}", "r1"),
            with(room.data.data[0]) { listOf(mid, uid, perm, ext, room_id) })

        val live = JSON.parseObject("""{"code":200,"data":{"detail":{"ws_room_id":"w9","home_score":2,"is_live":1},
            "more":[{"member_id":"m2","url":"rtmp://x","roomid":"r2"}]}}""", LiveDetailsData::class.java)
        assertEquals(listOf("w9", 2, 1), with(live.data.detail) { listOf(ws_room_id, home_score, is_live) })
        // The live answer carries no data list under data, so that holder field stays null while
        // detail and more fill.
        assertNull(live.data.data)
        assertEquals("m2", live.data.more[0].member_id)

        val tags = JSON.parseObject("""{"code":200,"data":{"last_id":"8","list":[{"id":"8","user_count":"3",
            "usernames":"a,b,c","created_at":1700000000}]}}""", TagHistoryData::class.java)
        assertEquals("8", tags.data.last_id)
        // The values keep the holders' field types: user_count stays a string while created_at
        // arrives as a number.
        assertEquals(listOf("3", "a,b,c", 1700000000), with(tags.data.list[0]) { listOf(user_count, usernames, created_at) })
    }
}
