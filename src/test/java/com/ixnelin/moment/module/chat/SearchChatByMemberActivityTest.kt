/*
 * Seeds 31 one-to-one messages into the local database, then opens the member search screen for
 * uid 10002 with the keyword 看球. The test waits on the activity's mData for the first page of 20.
 * It lays the list out so that its rows and footer bind, and checks that tapping a row starts a
 * screen with the keyword and the tapped message.
 */
package com.ixnelin.moment.module.chat

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixnelin.moment.R
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.module.chat.chatHistory.SearchChatByMemberActivity
import com.ixnelin.moment.module.contact.signIn
import com.ixnelin.moment.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchChatByMemberActivityTest {
    @Test
    fun aMembersMatchingMessagesShowTwentyAPage() {
        signIn()
        val dao = DbDao.getInstance(RuntimeEnvironment.getApplication())
        (1..31).forEach { i ->
            dao.updateMsg(MsgBean().apply {
                // Every sixth message comes from 10003 and every fifth says hello, so the search's
                // member filter and its keyword filter both have messages to drop.
                mid = "s$i"; type = "friend"; from = if (i % 6 == 0) "10003" else "10002"; to = "10001"; content_type = "txt"
                content = if (i % 5 == 0) "hello $i" else "看球 $i"; nickname = "老张"; timestamp = 1765900000 + i
            })
        }
        // 10002's messages holding 看球: 31 less 10003's (6, 12 .. 30) and the "hello" ones (5, 10 .. 30) = 21.
        val search = Robolectric.buildActivity(SearchChatByMemberActivity::class.java,
            Intent().putExtra("key", "看球").putExtra("uid", "10002")).setup().get()
        waitUntil { search.mData.size == 20 }
        // The list is newest first: message 31 passes both filters (31 % 6 and 31 % 5 are both 1)
        // and has the largest timestamp.
        assertEquals("看球 31", search.mData[0].content)
        val rv = search.findViewById<RecyclerView>(R.id.recyclerView)
        // Without measure and layout no view holder is bound, and findViewHolderForAdapterPosition
        // returns null; the tall height lets the rows bind.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 40000)
        val first = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("老张", first.findViewById<TextView>(R.id.tvNickname).text.toString())
        assertTrue(first.findViewById<TextView>(R.id.tvTime).text.startsWith("2025-12-"))
        // The footer loads the next page: the one left.
        waitUntil { rv.measure(0, 0); rv.layout(0, 0, 1080, 40000); search.mData.size == 21 }
        assertTrue(search.mData.all { it.from == "10002" && it.content.contains("看球") })
        first.performClick()
        val open = shadowOf(search).nextStartedActivity
        // The started screen receives the keyword under key and the tapped MsgBean, serialized,
        // under data.
        assertEquals("看球" to "s31", open.getStringExtra("key") to (open.getSerializableExtra("data") as MsgBean).mid)
    }
}
