/*
 * Opens the tag send history from TagActivity's history link, signed in as the demo user, and
 * checks its paging and rows against the replacement server. Records come newest first, ten to a
 * page, from id 12 down. The row after the tenth is a footer whose binding asks for the next page,
 * which holds the last two.
 */
package com.ixnelin.moment.module.contact.tags

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixnelin.moment.R
import com.ixnelin.moment.TestServer
import com.ixnelin.moment.module.contact.signIn
import com.ixnelin.moment.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TagSendHistoryActivityTest {
    @Test
    fun historyShowsTheSentMessagesTenAtATimeNewestFirst() {
        TestServer.fresh()
        signIn()
        val tags = Robolectric.buildActivity(TagActivity::class.java).setup().get()
        tags.findViewById<View>(R.id.tv_history).performClick()
        val started = shadowOf(tags).nextStartedActivity
        val history = Robolectric.buildActivity(TagSendHistoryActivity::class.java, started).setup().get()
        // The first page holds ten of the twelve records, with the newest, id 12, on top.
        waitUntil { history.list.size == 10 }
        assertEquals("12", history.list[0].id)
        val rv = history.findViewById<RecyclerView>(R.id.rcv)
        // row lays the list out again before each read, so that the holder at position i is bound.
        fun row(i: Int): View { rv.measure(0, 0); rv.layout(0, 0, 1080, 20000); return rv.findViewHolderForAdapterPosition(i)!!.itemView }
        // Row 12: a file to one friend; row 11: a picture (no text) to two; row 10: a voice message.
        assertEquals("共1", row(0).findViewById<TextView>(R.id.tv_num).text.toString())
        assertEquals("解说阿杰", row(0).findViewById<TextView>(R.id.tv_names).text.toString())
        assertEquals("[文件]", row(0).findViewById<TextView>(R.id.tv_content).text.toString())
        assertEquals("" to "球评老张、篮球小王", row(1).findViewById<TextView>(R.id.tv_content).text.toString() to row(1).findViewById<TextView>(R.id.tv_names).text.toString())
        assertEquals("[语音]", row(2).findViewById<TextView>(R.id.tv_content).text.toString())

        // The send button starts a new screen, and the num button opens a dialog that lists the
        // row's recipients.
        row(0).findViewById<View>(R.id.btn_send).performClick()
        assertEquals("1", shadowOf(history).nextStartedActivity.getStringExtra(""))
        row(0).findViewById<View>(R.id.btn_num).performClick()
        assertEquals("解说阿杰", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_names).text.toString())
        ShadowDialog.getLatestDialog().dismiss()

        // The footer shows at the end and asks for the rest (2 more, then no more).
        rv.scrollToPosition(10)
        // Position 10 is the footer after rows 0 to 9; 10 + 2 = 12 records, the oldest being id 1.
        waitUntil { row(0); history.list.size == 12 }
        assertEquals("1", history.list[11].id)
    }
}
