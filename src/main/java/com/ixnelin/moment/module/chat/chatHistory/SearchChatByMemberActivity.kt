package com.ixnelin.moment.module.chat.chatHistory

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.core.adapter.BaseQuickAdapter
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.module.chat.saerchResult.SearchChatListActivity
import com.ixnelin.moment.widget.MultipleLayout
import com.ixnelin.moment.widget.SpanTextView
import im.sdk.app.Dimens
import im.sdk.app.LayoutIds
import im.sdk.app.StringIds
import im.sdk.app.ViewIds
import im.sdk.app.image.ImageUrl
import im.sdk.app.list.adapter.QuickAdapter
import im.sdk.app.list.adapter.ViewHolderHelper
import im.sdk.app.util.time.TimeFormat

class SearchChatByMemberActivity : BaseAct(){
    private lateinit var adapter: QuickAdapter<MsgBean>
    private var memberId: String? = null
    private var pageIndex = 0
    private var lastId: Long? = null
    private var keyword: String? = null
    val mData by lazy { ArrayList<MsgBean>() }
    override fun getLayoutId(): Int = LayoutIds.activitySearchChatByMember

    override fun initData() {
        keyword = intent.getStringExtra("key")
        memberId = intent.getStringExtra("uid")
        adapter = object: QuickAdapter<MsgBean>(this, LayoutIds.itemSearchChat, mData){
            override fun convert(helper: ViewHolderHelper?, bean: MsgBean?) {
                j.b.a.c.x(this@SearchChatByMemberActivity)
                    .k()
                    .j1(ImageUrl.resolve(bean!!.getAvatar()))
                    .a(j.b.a.r.h_2()
                        .h(Dimens.avatarPlaceholder)
                        .f0(Dimens.avatarPlaceholder)
                    )
                    .c1(
                        helper!!.getImageView(ViewIds.ivAvatar)
                    )
                helper.getTextView(ViewIds.tvNickname).setText(bean.getNickname())
                helper.getTextView(ViewIds.tvContent).setText("")
                when(bean.getContent_type()){
                    "img" -> {
                        (helper.getTextView(ViewIds.tvContent) as SpanTextView).setSpanText(
                            "",
                            ""
                        )
                    }
                    "file" -> {
                        (helper.getTextView(ViewIds.tvContent) as SpanTextView).setSpanText(
                            "[" + getString(StringIds.file) + "]",
                            ""
                        )
                    }
                    "video" -> {
                        (helper.getTextView(ViewIds.tvContent) as SpanTextView).setSpanText(
                            "",
                            ""
                        )
                    }
                    "voice" -> {
                        (helper.getTextView(ViewIds.tvContent) as SpanTextView).setSpanText(
                            "[" + getString(StringIds.voice) + "]",
                            ""
                        )
                    }
                    else -> {
                        (helper.getTextView(ViewIds.tvContent) as SpanTextView).setSpanText(
                            bean.getContent(),
                            ""
                        )
                    }
                }
                helper.getTextView(ViewIds.tvTime).setText(TimeFormat.format(bean.getTimestamp()))
            }
        }
        findViewById<RecyclerView>(ViewIds.recyclerView).apply {
            adapter = this@SearchChatByMemberActivity.adapter
            this@SearchChatByMemberActivity.adapter.setLoadMoreView(this, layoutManager, LayoutInflater.from(this@SearchChatByMemberActivity).inflate(LayoutIds.loadMoreFooter, this, false))
            this@SearchChatByMemberActivity.adapter.setLoadState(BaseQuickAdapter.ELoadState.EMPTY)
        }
        loadMessages(0)
    }

    override fun initEvent() {
        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener{
            onBackClick()
        }
        adapter.setOnItemClickListener { view, position ->
            onItemClick(view, position)
        }
        adapter.setOnLoadMoreListener {
            onLoadMore()
        }
    }

    override fun initView() {
        findViewById<TextView>(ViewIds.tvTitle).setText(getString(StringIds.searchByMemberTitle))
        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isEnabled = false
        findViewById<RecyclerView>(ViewIds.recyclerView).run {
            layoutManager = LinearLayoutManager(this@SearchChatByMemberActivity)
        }
    }

    private fun onBackClick() {
        finish()
    }

    private fun onItemClick(view: View, position: Int) {
        q.d.a.c.a.c(this, SearchChatListActivity::class.java, arrayOf(Pair("key", keyword), Pair("data", mData[position])))
    }

    private fun onLoadMore() {
        pageIndex++
        lastId = mData[mData.size - 1].id
        loadMessages(0)
    }

    // Loads the next page of this member's messages matching the keyword
    fun loadMessages(param: Int) {
        if (keyword.isNullOrEmpty()) return
        if (memberId.isNullOrEmpty()) return
        DbDao.getInstance(this).queryMsgByMember(keyword!!, memberId!!, pageIndex, lastId)
            ?.list()
            ?.f(r.h.b.a.b())
            ?.k {
                onMessagesLoaded(it)
            }
    }

    private fun onMessagesLoaded(list: List<MsgBean>) {
        mData.addAll(list)
        adapter.notifyDataSetChanged()
        if (list.size < 20) {
            adapter.setLoadState(BaseQuickAdapter.ELoadState.EMPTY)
        } else {
            adapter.setLoadState(BaseQuickAdapter.ELoadState.READY)
        }
        if (mData.isEmpty()) {
            findViewById<MultipleLayout>(ViewIds.stateLayout).showEmpty()
        }
    }
}
