/*
 * Loads a video's comments through NewsDetailsPresenter into the mutable `list` that backs the
 * RecyclerView's adapter. Each presenter callback changes that list in place and then notifies the
 * adapter. Liking and posting need sign-in through checkLogin, which opens the sign-in screen for
 * a signed-out user. A newly posted comment is placed first, raises the count text, clears the box
 * and posts CommentChangedEvent with the video id.
 */
package com.ixnelin.moment.module.news

import android.annotation.SuppressLint
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.R
import com.ixnelin.moment.base.adapter.SimpleAdapter
import com.ixnelin.moment.base.adapter.ViewHolderHelper
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.entity.CommentBean
import com.ixnelin.moment.entity.LikeBean
import com.ixnelin.moment.event.CommentChangedEvent
import com.ixnelin.moment.module.user.login.checkLogin
import com.ixnelin.moment.mvp.news.NewsDetailsContract
import com.ixnelin.moment.mvp.news.NewsDetailsPresenter
import com.ixnelin.moment.utils.TimeUtils
import okhttp3.FormBody
import org.greenrobot.eventbus.EventBus

/**
 * The comments of one news video (extras "id", "comments" = count, "memberId" = its author): the count, the
 * list with each comment's like, and a box to add a comment.
 */
class CommentListActivity : BaseAct(), NewsDetailsContract.View {
    /**
     * The adapter holds this same list, so changes made in place show after each notify call.
     */
    private val list = mutableListOf<CommentBean>()
    private lateinit var adapter: SimpleAdapter<CommentBean>
    private val presenter by lazy { NewsDetailsPresenter(this, this) }
    /**
     * Read from the intent on every access and may be null.
     */
    private val listId get() = intent.getStringExtra("id")

    override fun getLayoutId() = R.layout.activity_comment_list

    override fun initView() {
        // The count is shown exactly as passed in, or "0" when absent, and onCommentPosted later
        // parses this text.
        findViewById<TextView>(R.id.tv_comment_count).text = intent.getStringExtra("comments") ?: "0"
        val author = intent.getStringExtra("memberId")
        adapter = object : SimpleAdapter<CommentBean>(this, R.layout.item_reply, list) {
            override fun convert(helper: ViewHolderHelper, item: CommentBean) {
                helper.getTextView(R.id.tv_name).text = item.memberid?.username
                helper.getTextView(R.id.tv_content).text = item.content
                // A missing or non-numeric created_at reaches TimeUtils.format as 0.
                helper.getTextView(R.id.tv_comment_time).text = TimeUtils.format(item.created_at?.toIntOrNull() ?: 0)
                // is_like holds the like count shown here, and onLikeUpdated adjusts it.
                helper.getTextView(R.id.tv_comment_like_count).text = item.is_like ?: "0"
                helper.getView(R.id.tv_author_tag).visibility = if (item.member_id == author) View.VISIBLE else View.GONE
                Glide.with(this@CommentListActivity).load(item.memberid?.face)
                    .apply(RequestOptions().placeholder(R.mipmap.ic_default_avatar).error(R.mipmap.ic_default_avatar))
                    .into(helper.getImageView(R.id.iv_avatar))
                // The like button shows as selected only when likes.likes is "1".
                helper.getView(R.id.ll_comment_like).isSelected = item.likes?.likes == "1"
                helper.getView(R.id.ll_comment_like).setOnClickListener {
                    // With show set to true, a signed-out user is sent to sign-in and no like call
                    // is made.
                    if (checkLogin(this@CommentListActivity, true)) presenter.likeComment(item.id)
                }
                // INVISIBLE hides the reply button but keeps its space in the row.
                helper.getTextView(R.id.tv_reply).visibility = View.INVISIBLE
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@CommentListActivity)
            adapter = this@CommentListActivity.adapter
        }
        findViewById<View>(R.id.rl_back).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_send).setOnClickListener {
            val content = findViewById<EditText>(R.id.et_comment).text.toString().trim()
            // Blank text after trimming sends nothing and never opens sign-in, because emptiness
            // is checked first.
            if (content.isNotEmpty() && checkLogin(this, true)) {
                presenter.postComment(
                    FormBody.Builder().add("list_id", listId.toString()).add("member_id", App.memberId ?: "")
                        .add("content", content).build()
                )
            }
        }
        // Triggers onCommentsLoaded or onShowError.
        presenter.getComments(listId)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onCommentsLoaded(result: List<CommentBean>?) {
        // Replaces the whole list, so a null result leaves it empty.
        list.clear()
        result?.let { list.addAll(it) }
        adapter.notifyDataSetChanged()
    }

    override fun onCommentPosted(result: CommentBean?) {
        // A null result changes nothing, and the box keeps its text.
        if (result == null) return
        list.add(0, result)
        adapter.notifyItemInserted(0)
        // For example, "12" becomes "13", and non-numeric text becomes "1".
        findViewById<TextView>(R.id.tv_comment_count).apply { text = ((text.toString().toIntOrNull() ?: 0) + 1).toString() }
        findViewById<EditText>(R.id.et_comment).setText("")
        EventBus.getDefault().post(CommentChangedEvent(listId))
    }

    override fun onLikeUpdated(like: LikeBean?) {
        // Matches the comment by id, and a like for a comment not in the list is ignored.
        val index = list.indexOfFirst { it.id == like?.comment_id }
        if (index == -1) return
        list[index].apply {
            likes = like
            // A like of "1" adds one and anything else subtracts one, floored at 0. For example,
            // "4" becomes "5" when liked, and "0" stays "0" when unliked.
            is_like = ((is_like?.toIntOrNull() ?: 0) + if (like?.likes == "1") 1 else -1).coerceAtLeast(0).toString()
        }
        adapter.notifyItemChanged(index)
    }

    override fun onShowError(msg: String?) = showToast(msg)
}
