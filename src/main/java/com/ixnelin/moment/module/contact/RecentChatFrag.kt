/*
 * Lists the recent chats kept in the local database in a RecyclerView. Each row shows the chat's
 * name, a summary of its last message and its formatted time. load() refills mData whenever the
 * page becomes visible, or resumes while not hidden, and tells the adapter the whole set changed.
 * Tapping a row starts TeamChatActivity with "gid" for a group and P2PActivity with "uid" for
 * anything else, passing the name.
 */
package com.ixnelin.moment.module.contact

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.moment.common.ui.VisibilityListener
import com.ixnelin.moment.R
import com.ixnelin.moment.ext.msgSummary
import com.ixnelin.moment.base.BaseFrag
import com.ixnelin.moment.base.adapter.QuickAdapter
import com.ixnelin.moment.base.adapter.ViewHolderHelper
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.module.chat.P2PActivity
import com.ixnelin.moment.module.chat.TeamChatActivity
import com.ixnelin.moment.utils.TimeUtils
import org.jetbrains.anko.startActivity

/** MainActivity's Recent page: the stored recent chats, newest first (name, last message, time); a row opens its chat. */
class RecentChatFrag : BaseFrag(), VisibilityListener {
    /**
     * The adapter holds this list by reference, so load() changes it in place and never replaces
     * it.
     */
    val mData = arrayListOf<DbDao.RecentChat>()
    lateinit var adapter: QuickAdapter<DbDao.RecentChat>

    override fun getLayoutId() = R.layout.frag_recent_chat

    override fun initView() {
        adapter = object : QuickAdapter<DbDao.RecentChat>(activity, R.layout.item_recent_chat, mData) {
            override fun convert(helper: ViewHolderHelper, item: DbDao.RecentChat) {
                val chat = item.bean
                // Falls back to the chat id when no name was stored.
                helper.getTextView(R.id.tv_name).text = chat.name ?: chat.id
                helper.getTextView(R.id.tv_content).text = requireContext().msgSummary(chat.last_message_type, chat.last_message_content)
                helper.getTextView(R.id.tv_time).text = TimeUtils.format(chat.last_message_time)
            }
        }
        adapter.setOnItemClickListener { _, position ->
            val chat = mData[position].bean
            // Only the type "group" opens the group chat; any other value, null included, opens a
            // friend chat.
            if (chat.type == "group") requireActivity().startActivity<TeamChatActivity>("gid" to chat.id, "name" to chat.name)
            else requireActivity().startActivity<P2PActivity>("uid" to chat.id, "name" to chat.name)
        }
        requireView().findViewById<RecyclerView>(R.id.rv_recent).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = this@RecentChatFrag.adapter
        }
    }

    /** Read again each time the page is shown or comes back from a chat. */
    private fun load() {
        // Cleared first so each load replaces the rows instead of appending duplicates.
        mData.clear()
        mData.addAll(DbDao.getDao(requireContext()).getRecentChats())
        adapter.notifyDataSetChanged()
    }

    override fun onVisibilityChanged(visibility: Int) {
        // Only the value 1 triggers a load. The view check skips calls that come before the
        // fragment has a view.
        if (visibility == 1 && view != null) load()
    }

    override fun onResume() {
        super.onResume()
        // Skipped while the fragment is hidden, so a resume behind another page does not query the
        // database.
        if (!isHidden) load()
    }
}
