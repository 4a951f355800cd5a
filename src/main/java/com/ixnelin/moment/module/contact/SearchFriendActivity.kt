package com.ixnelin.moment.module.contact

import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.R
import com.ixnelin.moment.base.adapter.QuickAdapter
import com.ixnelin.moment.base.adapter.ViewHolderHelper
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.image.ImageUrl
import com.ixnelin.moment.module.chat.P2PActivity
import com.ixnelin.moment.module.chat.ownMsg
import com.ixnelin.moment.server.SocketThread
import com.ixnelin.moment.widget.MultipleLayout
import com.zalverio.conversation.entity.user.BaseUserBean
import org.jetbrains.anko.startActivity

/** The name a friend is shown by, as the contacts list shows it: the remark, else the nickname. */
internal fun BaseUserBean.shownName() = if (remark.isNullOrEmpty()) nickname else remark

/**
 * Searching friends ("type" extra): the friends the contacts list keeps, by name or remark as one types. A tapped
 * friend's chat opens (type 0), or the "data" message goes to them as one's own and the screen closes (type 1, forwarding).
 */
class SearchFriendActivity : BaseAct() {
    private val friends by lazy { DbDao.getDao(this).getFriends().orEmpty() }
    val mData = arrayListOf<BaseUserBean>()
    lateinit var adapter: QuickAdapter<BaseUserBean>

    override fun getLayoutId() = R.layout.activity_search_friend

    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.contact_search)
        adapter = object : QuickAdapter<BaseUserBean>(this, R.layout.item_search_friend, mData) {
            override fun convert(helper: ViewHolderHelper, item: BaseUserBean) {
                Glide.with(this@SearchFriendActivity).asBitmap().load(ImageUrl.url(item.avatar))
                    .apply(RequestOptions().placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar))
                    .into(helper.getImageView(R.id.iv_avatar))
                helper.getTextView(R.id.tv_name).text = item.shownName()
            }
        }
        adapter.setOnItemClickListener { _, position -> pick(mData[position]) }
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@SearchFriendActivity)
            adapter = this@SearchFriendActivity.adapter
        }
        findViewById<EditText>(R.id.et_search).doAfterTextChanged { filter(it.toString()) }
        filter("")
    }

    /** No friend matching shows the list's empty state. */
    private fun filter(key: String) {
        mData.clear()
        mData.addAll(friends.filter { it.nickname.orEmpty().contains(key, true) || it.remark.orEmpty().contains(key, true) })
        adapter.notifyDataSetChanged()
        findViewById<MultipleLayout>(R.id.stateLayout).apply { if (mData.isEmpty()) showEmpty() else showContent() }
    }

    /** A forwarded message is a new one of one's own, kept and sent like a typed text; a file of one's own is uploaded first. */
    private fun pick(friend: BaseUserBean) {
        if (intent.getIntExtra("type", 0) == 0) return startActivity<P2PActivity>("uid" to friend.uid, "name" to friend.shownName())
        val data = intent.getSerializableExtra("data") as MsgBean
        val msg = ownMsg("friend", friend.uid, data.content_type, data.content).apply { remark = data.remark }
        SocketThread.instance.sendOwn(msg)
        finish()
    }
}
