/*
 * Shows one news article and its comment thread on a single RecyclerView screen, and lets the user
 * like the article, like comments, post comments and post replies through NewsDetailsPresenter.
 * initViews sets up the adapters and asks for the article and its related news. onNewsLoaded fills
 * the header and then requests the comments, so comment rows always come after the comment-count
 * row. Every list row lives in dataList; adapter positions are shifted by one because the header
 * sits at position 0. Only one comment at a time shows its replies, because replyList and
 * replyAdapter are shared and refilled for whichever comment is expanded. Presenter callbacks
 * change the model objects in place and then notify the matching adapter position.
 */
package com.ixnelin.moment.module.news

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixnelin.moment.R
import com.ixnelin.moment.base.adapter.HeadFootAdapter
import com.ixnelin.moment.base.adapter.SimpleAdapter
import com.ixnelin.moment.base.adapter.ViewHolderHelper
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.entity.BaseTitleData
import com.ixnelin.moment.entity.CommentBean
import com.ixnelin.moment.entity.LikeBean
import com.ixnelin.moment.entity.MemberUser
import com.ixnelin.moment.entity.NewsBean
import com.ixnelin.moment.event.CommentChangedEvent
import com.ixnelin.moment.extension.formatCount
import com.ixnelin.moment.extension.toHtmlContent
import com.ixnelin.moment.view.keyboard.KeyboardManager as KeyboardHeightManager
import com.ixnelin.moment.module.user.login.checkLogin
import com.ixnelin.moment.mvp.news.NewsDetailsContract
import com.ixnelin.moment.mvp.news.NewsDetailsPresenter
import com.ixnelin.moment.utils.ObjectCache as CacheUtils
import com.ixnelin.moment.utils.TimeUtils as DateFormatUtils
import com.ixnelin.moment.utils.RomUtils
import com.ixnelin.moment.utils.ScreenUtils
import com.ixnelin.moment.utils.TimeUtils
import com.ixnelin.moment.utils.TopSmoothScroller
import com.ixnelin.moment.widget.MultipleLayout
import com.zalverio.conversation.entity.user.ExtUserBean
import okhttp3.FormBody

/**
 * Acts as the presenter's view. Each like or post action calls showLoading first and its callback
 * calls showContent when it finishes.
 */
class NewsDetailsActivity : BaseAct(), NewsDetailsContract.View {


    /**
     * Article id read from the launching intent. It is passed to every article and comment request
     * and to the posted forms.
     */
    private var listId: String? = null

    private lateinit var headView: View
    private lateinit var footView: View
    /**
     * Wraps dataList with headView at position 0 and footView after it, so dataList[i] is drawn at
     * adapter position i + 1.
     */
    private lateinit var adapter: HeadFootAdapter<BaseTitleData>

    /**
     * One adapter shared by every comment row. It only ever shows the replies of expandedComment.
     */
    private lateinit var replyAdapter: SimpleAdapter<CommentBean>

    /**
     * Author id of the article, set in onNewsLoaded. Comment and reply rows whose member_id
     * matches it show the author tag.
     */
    private var memberId: String? = null

    /**
     * The one comment row whose reply list is currently open, or null. Both adapters compare
     * against it when deciding what a rebound row shows.
     */
    private var expandedComment: BaseTitleData? = null

    /**
     * Comment the user is replying to. When it is non-null, Send posts a reply to it instead of a
     * top-level comment. onKeyboardHidden clears it.
     */
    private var selectedComment: CommentBean? = null

    private lateinit var keyboardManager: KeyboardHeightManager

    /**
     * Current user's profile, loaded from ObjectCache the first time a comment or reply is posted.
     * It fills in the author of the new item locally.
     */
    private var currentUser: ExtUserBean? = null


    /**
     * Mixed rows: related NewsBean items flagged isTitle, then one BaseTitleData flagged isCenter
     * that holds the comment count, then CommentBean items.
     */
    private val dataList: MutableList<BaseTitleData> by lazy {
        ArrayList()
    }
    /**
     * Replies of the expanded comment. It holds the same objects as that comment's childList, so
     * notifying by index in onLikeUpdated reaches the right row.
     */
    private val replyList: MutableList<CommentBean> by lazy {
        ArrayList()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_news_details
    }


    /**
     * Created lazily. Its first use is the pair of requests at the end of initViews.
     */
    private val presenter: NewsDetailsPresenter by lazy {
        NewsDetailsPresenter(
            this,
            this
        )
    }


    /**
     * Builds the views and both adapters, then fires the article and related-news requests in
     * parallel.
     */
    override fun initViews() {
        // Must be set before bindListeners registers its listener. Reading a lateinit field before
        // it is set throws.
        keyboardManager = KeyboardHeightManager(window.decorView)
        listId = intent.getStringExtra("")

        // Inflated against the RecyclerView with attachToRoot false, so they get RecyclerView
        // layout params without being added to it directly.
        headView = LayoutInflater.from(this)
            .inflate(
                R.layout.item_news_details_head,
                findViewById(R.id.recyclerView), false
            )
        footView = LayoutInflater.from(this)
            .inflate(
                R.layout.item_news_details_foot,
                findViewById(R.id.recyclerView), false
            )

        // The article body is rendered as HTML in this WebView. Scripts and DOM storage are
        // enabled, zoom is off, and media may autoplay without a tap.
        headView.findViewById<WebView>(R.id.lwv_webview).settings.apply {
            javaScriptCanOpenWindowsAutomatically = true
            javaScriptEnabled = true
            setSupportZoom(false)
            builtInZoomControls = false
            useWideViewPort = false
            loadWithOverviewMode = true
            domStorageEnabled = true
            loadsImagesAutomatically = true
            mediaPlaybackRequiresUserGesture = false
        }


        // Binds all three row kinds of dataList. The isTitle and isCenter flags choose the branch;
        // any other row is cast to CommentBean.
        adapter = object : HeadFootAdapter<BaseTitleData>(
            this, dataList,
            headView,
            footView
        ) {
            @SuppressLint("", "NotifyDataSetChanged")
            override fun convert(helper: ViewHolderHelper, data: BaseTitleData?) {
                // Related-news card. Tapping it opens another instance of this screen with that
                // news id as an intent extra.
                if (data?.isTitle == true) {
                    val news = data as NewsBean
                    helper.getTextView(R.id.tv_news_author).text =
                        news.memberid?.username
                    helper.getTextView(R.id.tv_news_title).text = news.title
                    com.bumptech.glide.Glide.with(this@NewsDetailsActivity)
                        .load(news.img)
                        .apply(
                            com.bumptech.glide.request.RequestOptions()
                                .placeholder(R.mipmap.ic_news_placeholder)
                                .error(R.mipmap.ic_news_placeholder)
                        )
                        .into(helper.getImageView(R.id.iv_news_cover))
                    helper.getTextView(R.id.tv_news_comments).text =
                        "${news.comments?.formatCount()}" + ""
                    helper.getTextView(R.id.tv_news_time).text =
                        TimeUtils.format(
                            news.created_at
                        )
                    helper.itemView.setOnClickListener {
                        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(
                            this@NewsDetailsActivity,
                            NewsDetailsActivity::class.java,
                            arrayOf("" to news.id)
                        )
                    }
                } else if (data?.isCenter == true) {
                    helper.getTextView(R.id.tv_comments_size).text = data.commentsSize
                } else {
                    val comment = data as CommentBean
                    com.bumptech.glide.Glide.with(this@NewsDetailsActivity)
                        .load(comment.memberid?.face)
                        .apply(
                            com.bumptech.glide.request.RequestOptions()
                                .placeholder(R.mipmap.ic_default_avatar)
                                .error(R.mipmap.ic_default_avatar)
                        )
                        .into(helper.getImageView(R.id.iv_avatar))

                    // The row shows as liked only when likes.likes is exactly "1".
                    helper.getView(R.id.ll_comment_like).isSelected =
                        comment.likes?.likes == "1"
                    helper.getView(R.id.cl_reply).visibility =
                        if (comment.comments > 0) View.VISIBLE else View.GONE
                    helper.getTextView(R.id.tv_reply_count).text =
                        "" + comment.comments + ""
                    helper.getTextView(R.id.tv_content).text = comment.content
                    helper.getTextView(R.id.tv_name).text =
                        comment.memberid?.username
                    // created_at is a string of epoch seconds. A value that does not parse as Int
                    // is shown as time 0.
                    helper.getTextView(R.id.tv_comment_time).text = TimeUtils
                        .format(
                            try {
                                comment.created_at?.toInt() ?: 0
                            } catch (e: Exception) {
                                0
                            }
                        )
                    helper.getView(R.id.tv_author_tag).visibility =
                        if (comment.member_id == memberId) View.VISIBLE else View.GONE

                    helper.getTextView(R.id.tv_comment_like_count).text = comment.is_like?.formatCount()
                    // Recycled rows may keep an open reply list from an earlier comment, so each
                    // bind first resets to the collapsed state.
                    helper.getView(R.id.rv_reply).visibility = View.GONE
                    helper.getView(R.id.iv_arrow).rotation = 0f
                    // A row opens if onReplyListLoaded set expand or if it is already the expanded
                    // comment. The shared replyList is then emptied and refilled from this
                    // comment's childList.
                    if (comment.expand || expandedComment == data) {
                        helper.getView(R.id.rv_reply).visibility = View.VISIBLE
                        expandedComment = data
                        if (replyList.isNotEmpty()) {
                            replyList.clear()
                            replyAdapter.notifyDataSetChanged()
                        }
                        comment.childList?.let {
                            replyList.addAll(it)
                            val replyView = helper.getView(R.id.rv_reply) as RecyclerView
                            replyView.layoutManager =
                                LinearLayoutManager(this@NewsDetailsActivity)
                            replyView.adapter = replyAdapter
                            helper.getView(R.id.iv_arrow).rotation = 180f
                            helper.getTextView(R.id.tv_reply_count).text =
                                "" + comment.comments + ""
                        }
                    }

                    // Focusing the input and opening the keyboard with selectedComment set makes
                    // the next Send post a reply to this comment.
                    helper.getTextView(R.id.tv_reply).setOnClickListener {
                        findViewById<EditText>(R.id.et_comment).requestFocus()
                        val inputMethodManager =
                            getSystemService(
                                Context.INPUT_METHOD_SERVICE
                            ) as InputMethodManager
                        inputMethodManager.showSoftInput(findViewById(R.id.et_comment), 0)
                        selectedComment = comment
                    }
                    // The like result comes back through onLikeUpdated, which updates the count
                    // and hides the loading view.
                    helper.getView(R.id.ll_comment_like).setOnClickListener {

                        if (checkLogin(
                                this@NewsDetailsActivity,
                                true,
                            )
                        ) {
                            findViewById<MultipleLayout>(R.id.multiple_layout).showLoading()
                            presenter.likeComment(comment.id)
                        }
                    }
                    // Toggles this comment's replies. With no replies cached, it requests them
                    // once; the loading flag blocks repeat requests until onReplyListLoaded resets
                    // it.
                    helper.getView(R.id.cl_reply).setOnClickListener {
                        if (comment.childList.isNullOrEmpty()) {
                            if (comment.loading == 0) {
                                presenter.getReplies(comment.id)
                                comment.loading = 1
                            } else {
                                this@NewsDetailsActivity
                                    .showToast("")
                            }
                        } else {
                            // Cached replies: clear every expand flag so that only expandedComment
                            // decides which row is open.
                            collapseAllComments()
                            if (helper.getView(R.id.rv_reply).visibility != View.VISIBLE) {
                                // The old expanded row is rebound after expandedComment has been
                                // moved to this row, so it binds as collapsed. The +1 skips the
                                // header.
                                if (expandedComment != null && expandedComment != data) {
                                    notifyItemChanged(dataList.indexOf(expandedComment) + 1)
                                }
                                helper.getView(R.id.rv_reply).visibility = View.VISIBLE
                                expandedComment = data
                                (helper.getView(R.id.rv_reply) as RecyclerView).apply {
                                    replyList.clear()
                                    comment.childList?.let {
                                        replyList.addAll(it)
                                    }
                                    layoutManager =
                                        LinearLayoutManager(this@NewsDetailsActivity)
                                    adapter = replyAdapter
                                    replyAdapter.notifyDataSetChanged()
                                }
                                helper.getView(R.id.iv_arrow).rotation = 180f
                                helper.getTextView(R.id.tv_reply_count).text =
                                    "" + comment.comments + ""
                            } else {
                                // Collapsing detaches the shared adapter and clears
                                // expandedComment, so no row claims the reply list.
                                replyList.clear()
                                helper.getView(R.id.rv_reply).visibility = View.GONE
                                (helper.getView(R.id.rv_reply) as RecyclerView).adapter =
                                    null
                                helper.getView(R.id.iv_arrow).rotation = 0f
                                helper.getTextView(R.id.tv_reply_count).text =
                                    "" + comment.comments + ""
                                expandedComment = null
                            }
                        }
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Assigned after the main adapter is attached. dataList has no comment rows yet, so no
        // comment row can bind before this field is set.
        replyAdapter = object : SimpleAdapter<CommentBean>(
            this@NewsDetailsActivity, R.layout.item_reply, replyList
        ) {
            override fun convert(helper: ViewHolderHelper, item: CommentBean) {
                com.bumptech.glide.Glide.with(this@NewsDetailsActivity)
                    .load(item.memberid?.face)
                    .apply(
                        com.bumptech.glide.request.RequestOptions()
                            .placeholder(R.mipmap.ic_default_avatar)
                            .error(R.mipmap.ic_default_avatar)
                    )
                    .into(helper.getImageView(R.id.iv_avatar))
                helper.getView(R.id.tv_author_tag).visibility =
                    if (item.member_id == memberId) View.VISIBLE else View.GONE
                helper.getView(R.id.ll_comment_like).isSelected = item.likes?.likes == "1"
                helper.getView(R.id.cl_reply).visibility = View.GONE
                helper.getTextView(R.id.tv_content).text = item.content
                helper.getTextView(R.id.tv_name).text =
                    item.memberid?.username
                helper.getTextView(R.id.tv_comment_time).text =
                    TimeUtils.format(
                        try {
                            item.created_at?.toInt() ?: 0
                        } catch (e: Exception) {
                            0
                        }
                    )
                // An empty or null like count is shown as "0".
                helper.getTextView(R.id.tv_comment_like_count).text = if (item.is_like.isNullOrEmpty()) "0" else item.is_like
                // Replies cannot be replied to. INVISIBLE hides the button but keeps its space.
                helper.getTextView(R.id.tv_reply).visibility = View.INVISIBLE
                helper.getView(R.id.ll_comment_like).setOnClickListener {
                    if (checkLogin(this@NewsDetailsActivity)) {
                        findViewById<MultipleLayout>(R.id.multiple_layout).showLoading()
                        presenter.likeComment(item.id)
                    }
                }
            }
        }
        // Both requests run at once. onNewsLoaded chains the comment request, and onNewsListLoaded
        // prepends related news at index 0, so arrival order does not affect row order.
        presenter.getNewsDetails(
            listId
        )
        presenter.getRelatedNews(listId)
    }

    override fun setupRecyclerView() {
        setStatusBarLightMode(true)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
    }


    /**
     * An empty or null page shows the footer's no-more image. Otherwise the comments are appended
     * after the count row.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onCommentsLoaded(result: List<CommentBean>?) {
        if (result.isNullOrEmpty()) {
            footView.visibility = View.VISIBLE
            footView.findViewById<ImageView>(R.id.iv_no_more).visibility = View.VISIBLE
        } else {
            dataList.addAll(result)
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Stores the fetched replies on their comment and marks it expanded. Rebinding every data row
     * then lets convert open only that row and refill replyList.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onReplyListLoaded(
        commentId: String?,
        result: List<CommentBean>?,
    ) {
        collapseAllComments()
        replyList.clear()
        replyAdapter.notifyDataSetChanged()
        // Nothing is changed if the comment is no longer in dataList.
        val index = dataList.indexOfFirst {
            it is CommentBean && it.id == commentId
        }
        if (index != -1) {
            // The previous expanded row is cleared and rebound so it closes. It has no expand flag
            // left after collapseAllComments.
            if (expandedComment != null) {
                val expandedIndex = dataList.indexOf(expandedComment)
                expandedComment = null
                adapter.notifyItemChanged(expandedIndex + 1)
            }
            val comment = dataList[index] as CommentBean
            comment.loading = 0
            comment.childList = result
            comment.expand = true
            // Rebinds adapter positions 1 to dataList.size, which covers every data row and skips
            // the header.
            adapter.notifyItemRangeChanged(1, dataList.size)
        }
    }

    /**
     * Applies the article like result to the bottom bar and the header. The shown count moves by
     * one from its current text, for example "12" becomes "13" on like, and "0" stays "0" on
     * unlike.
     */
    override fun onLikeStatusChanged(data: LikeBean?) {
        findViewById<LinearLayout>(R.id.ll_like).isSelected = data?.likes == "1"
        headView.findViewById<ConstraintLayout>(R.id.cl_like).isSelected = data?.likes == "1"
        // Text that is not a plain integer, such as a count already shaped by formatCount, is left
        // as it is.
        findViewById<TextView>(R.id.tv_like_count).text =
            if (findViewById<LinearLayout>(R.id.ll_like).isSelected) {
                try {
                    "${findViewById<TextView>(R.id.tv_like_count).text.toString().toInt() + 1}"
                } catch (e: Exception) {
                    findViewById<TextView>(R.id.tv_like_count).text.toString()
                }
            } else {
                try {
                    "${
                        (findViewById<TextView>(R.id.tv_like_count).text.toString().toInt() - 1)
                            .let { if (it < 0) 0 else it }
                    }"
                } catch (e: Exception) {
                    findViewById<TextView>(R.id.tv_like_count).text.toString()
                }
            }
        headView.findViewById<TextView>(R.id.tv_head_like_count).text =
            findViewById<TextView>(R.id.tv_like_count).text
        findViewById<MultipleLayout>(R.id.multiple_layout).showContent()
    }

    /**
     * A pid of "0" means comment_id names a top-level comment in dataList. Otherwise pid names the
     * parent comment and comment_id names the reply inside its childList.
     */
    override fun onLikeUpdated(like: LikeBean?) {
        if (like != null) {
            val commentId = if (like.pid == "0") {
                like.comment_id
            } else {
                like.pid
            }
            val index = dataList.indexOfFirst {
                it is CommentBean && it.id == commentId
            }
            if (index != -1) {
                val comment = dataList[index] as CommentBean
                if (like.pid == "0") {
                    applyLike(comment, like)
                    adapter.notifyItemChanged(index + 1)
                } else {
                    comment.childList?.find { it.id == like.comment_id }?.let {
                        applyLike(
                            it, like
                        )
                        // Reply rows are found through replyList, which holds those reply objects
                        // while their parent is the expanded comment.
                        val replyIndex = replyList.indexOf(it)
                        replyAdapter.notifyItemChanged(replyIndex)
                    }
                }
            }
        }
        findViewById<MultipleLayout>(R.id.multiple_layout).showContent()
    }

    /**
     * Stores the like state and moves is_like by one. For example, "5" becomes "6" on like, and
     * null becomes "0" on unlike because it is read as 0 and then clamped at 0. A count that does
     * not parse is kept.
     */
    private fun applyLike(comment: CommentBean, like: LikeBean) {
        comment.likes = like
        comment.is_like = try {
            if (like.likes == "1") {
                (comment.is_like?.toInt() ?: 0).run {
                    (this + 1)
                }.toString()
            } else {
                (comment.is_like?.toInt() ?: 0).run {
                    (this - 1).let {
                        if (it < 0) 0 else it
                    }
                }.toString()
            }
        } catch (e: Exception) {
            comment.is_like
        }
    }

    /**
     * Hides the loading view that the request showed, then shows the message.
     */
    override fun onShowError(msg: String?) {
        findViewById<MultipleLayout>(R.id.multiple_layout).showContent()
        showToast(msg)
    }

    /**
     * A null or empty result hides the related section in the header. A non-empty list is flagged
     * isTitle and put before all other rows.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onNewsListLoaded(news: List<NewsBean>?) {
        if (news.isNullOrEmpty()) {
            headView.findViewById<ConstraintLayout>(R.id.cl_related).visibility = View.GONE
        }
        if (news == null) return
        if (news.isNotEmpty()) {
            // Flags the presenter's list objects in place, then inserts them at index 0.
            dataList.addAll(0, news.apply {
                forEach {
                    it.isTitle = true
                }
            })
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Fills the header from the article, then adds the comment-count row and requests comments, so
     * comments land after that row.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onNewsLoaded(news: NewsBean?) {
        if (news == null) return
        // Loads HTML built from the article content with no base URL. Null content loads an empty
        // page.
        headView.findViewById<WebView>(R.id.lwv_webview)
            .loadDataWithBaseURL(
                null,
                news.content?.toHtmlContent() ?: "",
                "text/html",
                "utf-8",
                null
            )
        headView.findViewById<TextView>(R.id.tv_title).text = news.title
        headView.findViewById<TextView>(R.id.tv_time).text =
            DateFormatUtils.format((news.created_at * 1000L))
        headView.findViewById<TextView>(R.id.tv_author).text =
            news.memberid?.username
        // Must be set before comment rows bind for the author tag to be right. Comments are
        // requested only below, after this point.
        memberId = news.member_id
        findViewById<LinearLayout>(R.id.ll_like).isSelected = news.likes?.likes == "1"
        findViewById<TextView>(R.id.tv_like_count).text = news.is_like?.formatCount()
        headView.findViewById<TextView>(R.id.tv_head_like_count).text =
            if (news.is_like.isNullOrEmpty()) "0" else news.is_like
        headView.findViewById<ConstraintLayout>(R.id.cl_like).isSelected =
            news.likes?.likes == "1"
        findViewById<TextView>(R.id.tv_comment_count).text = news.comments?.formatCount()
        // Adds the comment-count row. An empty or null count is shown as "0".
        dataList.add(
            BaseTitleData(
                false
            ).apply {
                commentsSize =
                    if (news.comments.isNullOrEmpty()) "0" else news.comments
                isCenter = true
            }
        )
        adapter.notifyDataSetChanged()
        presenter.getComments(listId)
    }


    /**
     * Adds the new comment locally instead of reloading: its time is stamped now and its author
     * comes from the cached user. It is then placed directly under the count row.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onCommentPosted(result: CommentBean?) {
        result?.apply {
            // Stored as epoch seconds to match the server values that the row binding parses.
            created_at = (System.currentTimeMillis() / 1000).toString()
            // Read from ObjectCache once, on the first post, and then kept for later posts.
            if (currentUser == null) {
                currentUser = CacheUtils.getObject(
                    this@NewsDetailsActivity,
                    "userCache",
                    ExtUserBean::class.java,
                )
            }
            val user = MemberUser().apply {
                face = currentUser?.avatar
                username = currentUser?.nickname
                member_id = currentUser?.uid
            }
            memberid = user
        }?.let { comment ->
            val indexOfFirst = dataList.indexOfFirst { it.isCenter }
            // With the count row at data index 3, the comment goes to index 4, which is adapter
            // position 5 because of the header.
            if (indexOfFirst >= 0) {
                dataList.add(indexOfFirst + 1, comment)
                adapter.notifyItemInserted(indexOfFirst + 2)
            } else {
                dataList.add(comment)
                // Without a count row, it is appended at the end. After the add, the last data
                // index is size - 1, which is adapter position size.
                adapter.notifyItemInserted(dataList.size)
            }
            // Tells other screens that this article's comments changed.
            org.greenrobot.eventbus.EventBus.getDefault().post(CommentChangedEvent(listId))
            bumpCenterCommentCount()
        }
        // The list is no longer empty, so the no-more footer is hidden.
        if (footView.findViewById<ImageView>(R.id.iv_no_more).visibility == View.VISIBLE) {
            footView.findViewById<ImageView>(R.id.iv_no_more).visibility = View.GONE
            footView.visibility = View.GONE
        }
        // Raises the bottom-bar count and copies it into the count row, which rebinds that row.
        incrementCommentCount()
        findViewById<MultipleLayout>(R.id.multiple_layout).showContent()
    }


    /**
     * Adds a posted reply to its parent, found by pid. The parent's reply count goes up and its
     * row is rebound; an open parent refills replyList from childList during that bind.
     */
    override fun onReplyPosted(result: CommentBean?) {
        result?.apply {
            created_at = (System.currentTimeMillis() / 1000).toString()
            if (currentUser == null) {
                currentUser = CacheUtils.getObject(
                    this@NewsDetailsActivity,
                    "userCache",
                    ExtUserBean::class.java,
                )
            }
            val user = MemberUser().apply {
                face = currentUser?.avatar
                username = currentUser?.nickname
                member_id = currentUser?.uid
            }
            memberid = user
        }?.let { reply ->
            dataList.find {
                it is CommentBean && it.id == reply.pid
            }?.let {
                val index = dataList.indexOf(it)
                if (it is CommentBean) {
                    it.comments = (it.comments + 1)
                    // A mutable ArrayList gets the reply at the front. Any other list is replaced
                    // by a new list with the reply at the end. A null childList gets no reply,
                    // only the count.
                    it.childList?.run {
                        if (this is ArrayList) {
                            add(0, reply)
                        } else {
                            it.childList = this + reply
                        }
                    }
                }
                // Has no adapter notify of its own. The count row is rebound by
                // incrementCommentCount below.
                bumpCenterCommentCount()
                adapter.notifyItemChanged(index + 1)
            }
        }
        incrementCommentCount()
        org.greenrobot.eventbus.EventBus.getDefault().post(CommentChangedEvent(listId))
        findViewById<MultipleLayout>(R.id.multiple_layout).showContent()
    }


    /**
     * Wires back, keyboard, send, scroll-to-comments and the two article like buttons.
     */
    override fun bindListeners() {
        findViewById<RelativeLayout>(R.id.rl_back).setOnClickListener {
            finish()
        }
        // While the keyboard is open, the like and comment buttons are swapped for Send, and the
        // view_keyboard spacer is sized to lift the input bar.
        keyboardManager.setOnKeyboardChangeListener(object : KeyboardHeightManager.OnKeyboardChangeListener {
            override fun onKeyboardShown(softKeyboardHeight: Int, isVirtualKeyboard: Boolean) {
                findViewById<LinearLayout>(R.id.ll_like).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_comment).visibility = View.GONE
                findViewById<TextView>(R.id.tv_send).visibility = View.VISIBLE
                val navigationBarHeight = ScreenUtils.getNavigationBarHeight(
                    this@NewsDetailsActivity
                )
                val statusBarHeight = ScreenUtils.getStatusBarHeight(
                    this@NewsDetailsActivity
                )
                // No navigation bar to subtract while MIUI full-screen gestures are on
                val bottomBarHeight = if (RomUtils.isMiui() && Settings.Global.getInt(
                        contentResolver,
                        "force_fsg_nav_bar",
                        0
                    ) != 0
                ) 0 else navigationBarHeight
                // Spacer height is the keyboard height minus the navigation bar and status bar.
                // For example, 900 - 120 - 60 = 720. The navigation bar is not subtracted for a
                // virtual keyboard on the ROMs that RomUtils checks here.
                val realHeight = softKeyboardHeight -
                        (if (
                            isVirtualKeyboard &&
                            (RomUtils.isEmui()
                                    || RomUtils.isOppo()
                                    || RomUtils.isFlyme()
                                    || RomUtils.isVivo())
                        ) {
                            0
                        } else bottomBarHeight) -
                        statusBarHeight
                // Only the height field of the existing layout params is changed.
                val layoutParams = findViewById<View>(R.id.view_keyboard).layoutParams
                layoutParams.height = realHeight
            }

            // Closing the keyboard ends reply mode. A half-typed reply is cleared, so the next
            // Send is a top-level comment.
            override fun onKeyboardHidden() {
                selectedComment?.let {
                    findViewById<EditText>(R.id.et_comment).setText("")
                }
                selectedComment = null
                findViewById<LinearLayout>(R.id.ll_like).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_comment).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_send).visibility = View.GONE
                val layoutParams = findViewById<View>(R.id.view_keyboard).layoutParams
                layoutParams.height = 0
            }

        })
        // Posts a reply when selectedComment is set, otherwise a top-level comment. Blank or
        // whitespace-only input is rejected with a toast.
        findViewById<TextView>(R.id.tv_send).setOnClickListener {
            if (findViewById<EditText>(R.id.et_comment).text.toString().trim().isEmpty()) {
                showToast("")
                return@setOnClickListener
            }
            if (checkLogin(
                    this@NewsDetailsActivity,
                    true,
                )
            ) {
                findViewById<MultipleLayout>(R.id.multiple_layout).showLoading()
                // The form reads the input text before it is cleared below. member_id is sent
                // empty when App.memberId is null.
                selectedComment?.let {
                    presenter.postReply(
                        FormBody.Builder()
                            .add(
                                "list_id",
                                listId.toString(),
                            )
                            .add(
                                "member_id",
                                App.memberId ?: ""
                            )
                            .add(
                                "content",
                                findViewById<EditText>(R.id.et_comment).text.toString().trim(),
                            )
                            .add(
                                "",
                                it.id.toString(),
                            )
                            .build()
                    )
                } ?: run {
                    presenter.postComment(
                        FormBody.Builder()
                            .add(
                                "list_id",
                                listId.toString(),
                            )
                            .add(
                                "member_id",
                                App.memberId ?: ""
                            )
                            .add(
                                "content",
                                findViewById<EditText>(R.id.et_comment).text.toString().trim(),
                            )
                            .build()
                    )
                }
                // Hiding the keyboard also runs onKeyboardHidden, which resets selectedComment.
                val inputManager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(
                    findViewById<EditText>(R.id.et_comment).windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
                findViewById<EditText>(R.id.et_comment).setText("")
            }
        }
        findViewById<LinearLayout>(R.id.ll_comment).setOnClickListener {
            val scroller: RecyclerView.SmoothScroller = TopSmoothScroller(this)
            // Scrolls so adapter position 1, the first row after the header (dataList[0]), reaches
            // the top.
            scroller.targetPosition = 1
            findViewById<RecyclerView>(R.id.recyclerView)
                .layoutManager?.startSmoothScroll(scroller)
        }

        // Both article like buttons send the same request. The result updates both of them in
        // onLikeStatusChanged.
        findViewById<LinearLayout>(R.id.ll_like).setOnClickListener {
            if (checkLogin(
                    this@NewsDetailsActivity
                )
            ) {
                findViewById<MultipleLayout>(R.id.multiple_layout).showLoading()
                presenter.likeNews(listId)
            }
        }
        headView.findViewById<ConstraintLayout>(R.id.cl_like)
            .setOnClickListener {
                if (checkLogin(this@NewsDetailsActivity)) {
                    findViewById<MultipleLayout>(R.id.multiple_layout)
                        .showLoading()
                    presenter.likeNews(listId)
                }
            }

    }

    /**
     * Only clears the expand flags. It neither notifies the adapter nor changes expandedComment.
     */
    private fun collapseAllComments() {
        dataList.forEach {
            if (it is CommentBean) {
                it.expand = false
            }
        }
    }

    /**
     * Raises the bottom-bar comment count by one, for example "7" becomes "8", then copies that
     * text into the count row and rebinds it.
     */
    private fun incrementCommentCount() {
        val currentCount = try {
            findViewById<TextView>(R.id.tv_comment_count).text.toString()
                .let {
                    (it.toInt() + 1).toString()
                }
        } catch (e: Exception) {
            // A count that is not a plain number (e.g. formatted) is kept as shown.
            findViewById<TextView>(R.id.tv_comment_count).text.toString()
        }
        findViewById<TextView>(R.id.tv_comment_count).text = currentCount
        // The count row ends up with the bottom bar's text. This overwrites whatever
        // bumpCenterCommentCount stored before.
        dataList.find { it.isCenter }?.let {
            try {
                it.commentsSize =
                    findViewById<TextView>(R.id.tv_comment_count).text.toString()
            } catch (e: Exception) {
                it.commentsSize = "0"
            }
            adapter.notifyItemChanged(dataList.indexOf(it) + 1)
        }
    }

    /**
     * Adds one to the count row's stored value, for example "3" becomes "4", and keeps a value
     * that does not parse. It does not rebind the row.
     */
    private fun bumpCenterCommentCount() {
        dataList.find { it.isCenter }?.let {
            it.commentsSize = try {
                (it.commentsSize.toInt() + 1).toString()
            } catch (e: Exception) {
                it.commentsSize
            }
        }
    }

}
