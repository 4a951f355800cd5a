/*
 * Sends user beans through an Android Parcel under Robolectric and reads them back, checking which
 * fields survive: an extended user with its base fields, and a typed list of base users.
 */
package com.ixnelin.moment.entity

import android.os.Parcel
import com.zalverio.conversation.entity.user.BaseUserBean
import com.zalverio.conversation.entity.user.ExtUserBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserBeansTest {
    /**
     * Writes, rewinds to position 0 so the read starts at the first byte written, then reads; the
     * finally block returns the parcel to the pool even when the read throws.
     */
    private fun <T> roundTrip(write: (Parcel) -> Unit, read: (Parcel) -> T): T {
        val p = Parcel.obtain()
        try {
            write(p)
            p.setDataPosition(0)
            return read(p)
        } finally {
            p.recycle()
        }
    }

    @Test
    fun extUserSurvivesAParcelWithItsBaseFieldsFirst() {
        val user = ExtUserBean().apply {
            uid = "7"; nickname = "Ann"; sortLetters = "A"; role = 2; country_type = 3; state = "1"; logout_timestamp = 9
            setChecked(true); nid = "n7"; phone = "138"; timestamp = "1700"; isSelected = true; setIs_friend(false)
            isGroupMenu = true; resource = 4; name = "Anna"; is_disturb = 1; setIs_allow(true); is_pclogin = 2
            tags = listOf(TagTemp()); client_type = "ios"; client_type_text = "iPhone"
        }
        // writeParcelable records the class before the fields, so the read needs a class loader
        // that can find ExtUserBean.
        val back = roundTrip({ it.writeParcelable(user, 0) }) {
            it.readParcelable(ExtUserBean::class.java.classLoader, ExtUserBean::class.java)!!
        }
        // letter reads A as well, matching sortLetters.
        assertEquals(listOf("7", "Ann", "A", "A", 2, 3, "1", 9, true),
            listOf(back.uid, back.nickname, back.sortLetters, back.letter, back.role, back.country_type, back.state,
                back.logout_timestamp, back.isChecked()))
        assertEquals(listOf("n7", "138", "1700", true, false, true, 4, "Anna", 1, true, 2),
            listOf(back.nid, back.phone, back.timestamp, back.isSelected, back.isIs_friend, back.isGroupMenu,
                back.resource, back.name, back.is_disturb, back.isIs_allow, back.is_pclogin))
        // tags, client_type and client_type_text stay behind.
        assertNull(back.tags)
        assertNull(back.client_type)
        assertNull(back.client_type_text)
    }

    @Test
    fun friendListTravelsAsBaseUsersAndSortLettersFillLetter() {
        val friend = BaseUserBean("3", "Bo", "a.png", "buddy", "hi", "bo", null, 1, "0", 0)
        friend.sortLetters = "B"
        // Setting sortLetters fills letter at once, before any parcel is involved.
        assertEquals("B", friend.letter)
        // Two beans, the second empty, are written without class names; createTypedArrayList
        // rebuilds each one through CREATOR.
        val back = roundTrip({ it.writeTypedList(listOf(friend, BaseUserBean())) }) {
            it.createTypedArrayList(BaseUserBean.CREATOR)!!
        }
        assertEquals(2, back.size)
        assertEquals(listOf("3", "Bo", "a.png", "buddy", "hi", "bo", "B", "B", 1, 1),
            with(back[0]) { listOf(uid, nickname, avatar, remark, sign, username, sortLetters, letter, role, country_type) })
        // The empty bean survives with a null uid, and its country_type reads 1 like the filled
        // one.
        assertTrue(back[1].uid == null && back[1].country_type == 1)
    }
}
