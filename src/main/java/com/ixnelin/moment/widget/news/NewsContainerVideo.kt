/*
 * Shows one category's news videos as full-page cards in a ViewPager2, with like and comment
 * counters for the card on screen. Pages come from consult_list into a list shared with a
 * header-less NewsAdapter. The first fetch runs when onTabSelected matches this view's position,
 * and selecting the last card while loadState is READY requests the next page. Counters are
 * rebound from the selected bean on each page change, adjusted after a like request, and kept in
 * step with EventBus play, like and comment events while attached. Tagged playback is paused and
 * released on swipes away and tab switches.
 */
package com.ixnelin.moment.widget.news

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2

import app.moment.common.R
import com.ixnelin.moment.event.CommentChangedEvent as CommentCountEvent
import com.ixnelin.moment.event.LikeCountEvent
import com.ixnelin.moment.event.PlayCountEvent
import com.ixnelin.moment.event.VideoPageEvent
import com.ixnelin.moment.extension.toast
import com.ixnelin.moment.listener.TabSelectListener as OnTabSelectListener
import com.ixnelin.moment.module.user.login.LoginChecker
import com.ixnelin.moment.callback.ErrorMessageExtractor
import com.ixnelin.moment.callback.NetCallback

import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.adapter.BaseQuickAdapter.ELoadState
import com.ixnelin.moment.core.adapter.BaseQuickAdapter.ELoadState.EMPTY
import com.ixnelin.moment.core.adapter.BaseQuickAdapter.ELoadState.READY
import com.ixnelin.moment.entity.LikeBean
import com.ixnelin.moment.entity.LikeData
import com.ixnelin.moment.entity.NewsBean
import com.ixnelin.moment.entity.NewsEntity
import com.ixnelin.moment.module.news.CommentListActivity
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.MultipleLayout

import com.shuyu.gsyvideoplayer.GSYVideoManager

import kotlinx.android.synthetic.main.layout_news_container_video.view.*

import okhttp3.FormBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * cateId is sent as the id query parameter; position is this page's tab index, compared in
 * onTabSelected.
 */
class NewsContainerVideo @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, val cateId: String?=null, val position:Int = 0) :
    ConstraintLayout(context, attrs), OnTabSelectListener {

    /**
     * True only while the last tab selection matched this view's position.
     */
    var isCurrent = false
    /**
     * Set after the first fetch, so selecting this tab again does not reload.
     */
    var loaded = false

    /**
     * Shared by reference with the adapter; every change to it is followed by a notify call.
     */
    private val list by lazy {
        mutableListOf<NewsBean>()
    }

    /**
     * Page 1 replaces the list contents; higher pages are appended.
     */
    private var page = 1
    private val adapter: NewsAdapter

    /**
     * READY allows fetching the next page, LOADING marks a request in flight, and EMPTY means no
     * further pages or a failed request.
     */
    private var loadState: ELoadState

    init {

        LayoutInflater.from(context).inflate(R.layout.layout_news_container_video, this)
        // No header is passed, so items use NewsAdapter's video card binding.
        adapter = NewsAdapter(context, R.layout.item_news_card,list)

        findViewById<ViewPager2>(R.id.behind_content_gs).run {
            adapter = this@NewsContainerVideo.adapter
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // Only a playing video carrying the tag that NewsAdapter sets is released, so
                    // playback started from other lists is left alone.
                    if (GSYVideoManager.instance().playTag=="NewsContainerVideo" &&  GSYVideoManager.instance().isPlaying)  {
                        GSYVideoManager.onPause()
                        GSYVideoManager.releaseAllVideos()
                    }
                    // Example: with 20 items loaded and state READY, selecting position 19
                    // requests page 2. While that request is LOADING, further swipes do not
                    // request again.
                    if (loadState == READY && list.size - 1 == position) {
                        page += 1
                        loadData()
                    }
                    bindBean(list[position])
                }
            })
        }

        findViewById<LinearLayout>(R.id.like_ll).setOnClickListener {
            if (LoginChecker.checkLogin(context, true)) {
                // The like targets the bean under the pager's current item.
                postLike(list[behind_content_gs.currentItem].id)
            }
        }

        findViewById<LinearLayout>(R.id.comment_ll).setOnClickListener {
            val bean = list[behind_content_gs.currentItem]
            // Opens the comment list with the item's id, its comment count and the author's member
            // id; the zero transition arguments turn off the switch animation. The Activity cast
            // requires this view to be built with an Activity context.
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(
                context,
                CommentListActivity::class.java,
                arrayOf<Pair<String, Any?>>(
                    "id" to bean.id,
                    "comments" to bean.comments,
                    "memberId" to bean.memberid?.member_id
                )
            )
            (context as Activity).overridePendingTransition(0, 0)
        }

        if (isCurrent) {
            loadData()
        }

        // Paging stays off until a successful response returns a full page.
        loadState = EMPTY
    }

    private fun loadData() {
        loadState = ELoadState.LOADING
        // An absent memberId is sent as an empty value.
        OkClientHelper.get(
            context as Activity,
            "consult_list?page=$page&id=$cateId&member_id=${App.memberId ?: ""}",
            NewsEntity::class.java,
            object : NetCallback {
                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(t: Any?) {
                    (t as NewsEntity).apply {
                        if (code == 200) {
                            data?.data?.run {
                                // On the first page the first card's counters are bound here
                                // directly.
                                if (page == 1) {
                                    list.clear()
                                    list.addAll(this)
                                    adapter.notifyDataSetChanged()
                                    if (list.isNotEmpty())
                                        bindBean(list[0])
                                } else {
                                    // Items are inserted one at a time with notifyItemInserted, so
                                    // cards already loaded keep their positions.
                                    for (o in this) {
                                        list.add(o)
                                        adapter.notifyItemInserted(list.size - 1)
                                    }
                                }
                            }
                        }
                        // only a full page of 20 means more pages may follow
                        loadState = if (data?.data?.size == 20) {
                            READY
                        } else {
                            EMPTY
                        }
                        // Empty or content state is decided from the whole list, not from this
                        // page alone.
                        if (list.isEmpty()) {
                            findViewById<MultipleLayout>(R.id.view_Lo).showEmpty()
                        } else {
                            findViewById<MultipleLayout>(R.id.view_Lo).showContent()
                        }
                    }
                }

                // A failure stops paging from swipes; page keeps the value already incremented
                // before the call.
                override fun onFailure(t: Any?) {
                    loadState = EMPTY
                }
            })
    }

    /** 点赞 */
    private fun postLike(listId: String?) {
        // The loading overlay covers the view until either callback restores the content.
        findViewById<MultipleLayout>(R.id.view_Lo).showLoading()
        OkClientHelper.post(
            context as Activity,
            "consult_likes",
            FormBody.Builder()
                .add("list_id", listId.toString())
                .add("member_id", App.memberId ?: "")
                .build(),
            LikeData::class.java,
            object : NetCallback {
                override fun onFailure(t: Any?) {
                    this@NewsContainerVideo.toast(ErrorMessageExtractor.extract(t))
                    findViewById<MultipleLayout>(R.id.view_Lo).showContent()
                }

                override fun onSuccess(t: Any?) {
                    findViewById<MultipleLayout>(R.id.view_Lo).showContent()
                    (t as LikeData).apply {
                        if (code == 200) {
                            // The response's likes field is "1" when the item is now liked; both
                            // the selected state and the counter follow it.
                            like_ll.isSelected = data?.likes == "1"
                            // The counter is adjusted from the displayed text: "5" becomes "6" on
                            // a like, and "0" becomes -1 on an unlike, which is clamped to 0. Text
                            // that is not a number leaves the counter as it was.
                            tv_like.text = try {
                                if (data?.likes == "1") {
                                    (tv_like.text.toString().toInt() + 1).toString()
                                } else {
                                    (tv_like.text.toString().toInt() - 1).run { if (this < 0) 0 else this }
                                        .toString()
                                }
                            } catch (e: Exception) {
                                tv_like.text
                            }
                        } else {
                            this@NewsContainerVideo.toast(msg)
                        }
                    }
                }
            })
    }

    /** 绑定数据 */
    private fun bindBean(bean : NewsBean?) {
        // The like count shown comes from is_like, while the liked flag comes from likes.likes; a
        // null or empty count shows "0".
        like_ll.isSelected = bean?.likes?.likes == "1"
        tv_like.text = bean?.is_like?.takeUnless { it.isEmpty() } ?: "0"
        tv_comment.text = bean?.comments?.takeUnless { it.isEmpty() } ?: "0"
    }

    /** 切换页面 */
    override fun onTabSelected(position: Int) {
        // Only the tab whose index matches loads data (once) and posts VideoPageEvent(true).
        if (this.position==position){
            if (!loaded){
                loadData()
                loaded=true
            }
            EventBus.getDefault().post(VideoPageEvent(true))
        }

        // Every tab's view receives this call, so each non-matching page releases tagged playback
        // that is still playing.
        isCurrent = (this.position == position)
        if (!isCurrent && GSYVideoManager.instance().playTag=="NewsContainerVideo" && GSYVideoManager.instance().isPlaying){
            GSYVideoManager.onPause()
            GSYVideoManager.releaseAllVideos()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration is tied to attach and detach, so these subscribers only receive events
        // while the view is in a window.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoPlayCount(e: PlayCountEvent) {
        // Beans are matched by id; events for items not in this list are ignored.
        val bean = list.find { it.id == e.id }

        bean?.apply {
            try {
                // Example: paly "9" becomes "10". A non-numeric value throws during parsing, is
                // caught, and leaves the bean unchanged.
                paly = ((paly?.toInt() ?: 0) + 1).toString()
                adapter.notifyItemChanged(list.indexOf(bean))
            } catch (e: java.lang.Exception) {
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLikeCount(e: LikeCountEvent) {
        val bean = list.find { it.id == e.id }
        bean?.apply {
            try {
                // The count moves by +1 or -1 and the flag is set to "1" or "0". If likes was null
                // on a like, a new LikeBean is created with the flag set. The counters on screen
                // only change at the next bindBean.
                is_like = ((is_like?.toInt() ?: 0) + if (e.isLike) 1 else -1).toString()
                likes?.likes = if (e.isLike) "1" else "0"
                if (e.isLike && likes == null) {
                    likes = LikeBean().apply { likes = "1" }
                }
                adapter.notifyItemChanged(list.indexOf(bean))
            } catch (e: java.lang.Exception) {
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentCount(e: CommentCountEvent) {
        val bean = list.find { it.id == e.id }
        bean?.apply {
            try {
                // A comment count that is not a number is left as it was.
                comments = ((comments?.toInt() ?: 0) + 1).toString()
            } catch (e: Exception) {

            }

            // Only the current card's counter is on screen, so the text is updated only when the
            // bean is at the pager's current item.
            if (behind_content_gs.currentItem == list.indexOf(bean)) {
                tv_comment.text = bean.comments
            }
        }
    }
}
