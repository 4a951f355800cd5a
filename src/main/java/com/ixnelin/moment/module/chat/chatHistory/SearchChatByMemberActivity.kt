/*
 * Lists the messages of one member that match a keyword, taken page by page from the local
 * database and shown in a list with a load-more footer. The keyword and the member's uid come from
 * intent extras; without both, nothing is queried. Each load passes the page number and the id of
 * the last listed message, adds the rows to mData, and sets the footer from the page size. Tapping
 * a row opens SearchChatListActivity with the keyword and that message.
 */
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
import im.sdk.app.DrawableIds
import im.sdk.app.LayoutIds
import im.sdk.app.StringIds
import im.sdk.app.ViewIds
import com.ixnelin.moment.image.ImageUrl
import com.ixnelin.moment.base.adapter.QuickAdapter
import com.ixnelin.moment.base.adapter.ViewHolderHelper
import com.ixnelin.moment.utils.TimeUtils as TimeFormat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import org.jetbrains.anko.internals.AnkoInternals

class SearchChatByMemberActivity : BaseAct(){
    /**
     * lateinit: this is created in initData, and initEvent then attaches listeners to it.
     */
    private lateinit var adapter: QuickAdapter<MsgBean>
    private var memberId: String? = null
    private var pageIndex = 0
    /**
     * The id of the last listed message, sent with the next page query; it is null for the first
     * page.
     */
    private var lastId: Long? = null
    private var keyword: String? = null
    val mData by lazy { ArrayList<MsgBean>() }
    override fun getLayoutId(): Int = LayoutIds.activitySearchChatByMember

    override fun initData() {
        keyword = intent.getStringExtra("key")
        memberId = intent.getStringExtra("uid")
        adapter = object: QuickAdapter<MsgBean>(this, LayoutIds.itemSearchChat, mData){
            override fun convert(helper: ViewHolderHelper?, bean: MsgBean?) {
                Glide.with(this@SearchChatByMemberActivity)
                    .asBitmap()
                    .load(ImageUrl.resolve(bean!!.getAvatar()))
                    .apply(RequestOptions()
                        .placeholder(DrawableIds.avatarPlaceholder)
                        .error(DrawableIds.avatarPlaceholder)
                    )
                    .into(
                        helper!!.getImageView(ViewIds.ivAvatar)
                    )
                helper.getTextView(ViewIds.tvNickname).setText(bean.getNickname())
                helper.getTextView(ViewIds.tvContent).setText("")
                // Picture and video rows show empty content, file and voice rows show a bracketed
                // label, and any other type shows its text.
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
            // The footer starts in the EMPTY state until the first page decides otherwise.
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
        // Pull-to-refresh is turned off; new rows come only from load-more.
        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isEnabled = false
        findViewById<RecyclerView>(ViewIds.recyclerView).run {
            layoutManager = LinearLayoutManager(this@SearchChatByMemberActivity)
        }
    }

    private fun onBackClick() {
        finish()
    }

    private fun onItemClick(view: View, position: Int) {
        // The keyword goes along with the message so that the next screen can work from it.
        AnkoInternals.internalStartActivity(this, SearchChatListActivity::class.java, arrayOf(Pair("key", keyword), Pair("data", mData[position])))
    }

    private fun onLoadMore() {
        // The page number and the last id both move forward before the query, so the next call
        // continues after the rows already shown.
        pageIndex++
        lastId = mData[mData.size - 1].id
        loadMessages(0)
    }

    // Loads the next page of this member's messages matching the keyword
    fun loadMessages(param: Int) {
        // Both a keyword and a member id are needed; if either is missing, the list stays as it
        // is.
        if (keyword.isNullOrEmpty()) return
        if (memberId.isNullOrEmpty()) return
        DbDao.getInstance(this).queryMsgByMember(keyword!!, memberId!!, pageIndex, lastId)
            ?.list()
            ?.let {
                // delivered on the main thread's queue, as the query's observeOn(mainThread) did
                window.decorView.post { onMessagesLoaded(it) }
            }
    }

    private fun onMessagesLoaded(list: List<MsgBean>) {
        // Each page is added to the rows already loaded rather than replacing them.
        mData.addAll(list)
        adapter.notifyDataSetChanged()
        // A page with fewer than 20 rows is taken as the last one. For example, 7 rows set EMPTY
        // and 20 rows set READY, so load-more can fire again.
        if (list.size < 20) {
            adapter.setLoadState(BaseQuickAdapter.ELoadState.EMPTY)
        } else {
            adapter.setLoadState(BaseQuickAdapter.ELoadState.READY)
        }
        if (mData.isEmpty()) {
            // The empty state is shown only when no page has given any row.
            findViewById<MultipleLayout>(ViewIds.stateLayout).showEmpty()
        }
    }
}
