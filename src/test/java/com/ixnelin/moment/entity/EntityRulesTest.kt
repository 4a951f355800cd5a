/*
 * Checks two entity beans' setters: a group's notice JSON parsed into a notice bean, and a recent
 * chat filled through its group-shaped and friend-shaped setters.
 */
package com.ixnelin.moment.entity

import com.ixnelin.moment.entity.group.GroupInfoData
import com.zalverio.conversation.entity.msg.RecentChatBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class EntityRulesTest {
    @Test
    fun aGroupNoticeIsParsedUnlessEmptyOrMalformed() {
        val info = GroupInfoData.GroupInfoBean()
        info.setNotices("""{"mid":"n1","content":"周六观赛"}""")
        val notice = info.noticeBean
        assertEquals("周六观赛", notice.content)
        // None of the empty, list-shaped, malformed or null inputs replaces the bean parsed
        // before; after the last call, with null, the raw notices reads null.
        listOf("", "[]", "{broken", null).forEach { info.setNotices(it) }
        assertSame(notice, info.noticeBean)
        assertEquals(null, info.notices)
    }

    @Test
    fun recentChatSettersFillTheSharedFields() {
        val chat = RecentChatBean()
        // setGid and setUid both write the same id field, so the later call wins: g5, then 10002.
        chat.setGid("g5")
        assertEquals("g5", chat.id)
        chat.setUid("10002")
        assertEquals("10002", chat.id)
        chat.setGroupname("球友群")
        chat.setLast_message_content("开球了")
        chat.setLast_message_time(99)
        chat.setLast_message_type("txt")
        chat.setLast_mid("m9")
        assertEquals(listOf("球友群", "开球了", 99, "txt", "m9"), listOf(chat.name, chat.content, chat.timestamp, chat.content_type, chat.mid))
    }
}
