/*
 * Shows one news category as a pull-to-refresh, paged list whose header holds an image carousel,
 * and fetches both from the server. The constructor builds the list adapter and the banner, wires
 * clicks to the detail screen, and loads at once only at position 0; other positions load the
 * first time onSelected reports their index. loadData(0) fetches a page of items using the shared
 * page counter, which refresh resets to 1 and load-more increments, while loadData(1) refills
 * bannerList. While attached, the view listens on the EventBus for comment changes and bumps the
 * matching item's count.
 */
package com.ixnelin.moment.widget.news

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.moment.common.ColorIds
import app.moment.common.LayoutIds
import app.moment.common.ViewIds
import com.ixnelin.moment.event.CommentChangedEvent as CommentEvent
import com.ixnelin.moment.event.ConsultVisibleEvent
import com.ixnelin.moment.listener.TabSelectListener as PageSelectable
import com.ixnelin.moment.callback.NetCallback
import com.ixnelin.moment.utils.ScreenUtils as DensityUtils
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.adapter.BaseQuickAdapter
import com.ixnelin.moment.entity.BannerBean
import com.ixnelin.moment.entity.BannerData
import com.ixnelin.moment.entity.NewsBean
import com.ixnelin.moment.entity.NewsEntity
import com.ixnelin.moment.module.news.NewsDetailsActivity
import com.ixnelin.moment.net.OkClientHelper
import com.ixnelin.moment.widget.TransLayout
import com.youth.banner.Banner
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.CircleIndicator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class NewsContainerView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null,
    val cateId: String? = null,
    val position: Int = 0
) : ConstraintLayout(context, attributeSet), PageSelectable {

    /**
     * Backing list handed to NewsAdapter; it is mutated in place, so each change is followed by a
     * notify call.
     */
    private val list = mutableListOf<NewsBean>()
    /**
     * Shared with BannerAdapter at construction and passed again through setDatas after each
     * banner fetch.
     */
    private val bannerList = mutableListOf<BannerBean>()

    /**
     * Kept so the banner callbacks can reach the carousel and its container later.
     */
    private val headerView: View
    private val adapter: NewsAdapter

    /**
     * Set by onSelected to whether this view's position matches the selected index.
     */
    private var selected = false
    /**
     * Guards the first load, so selecting the page again does not refetch.
     */
    private var loaded = false
    /**
     * 1-based page sent with the list request; a value of 1 also makes onSuccess replace the list
     * instead of appending.
     */
    private var page = 1

    init {
        LayoutInflater.from(context).inflate(LayoutIds.newsContainer, this)
        val recyclerView = findViewById<RecyclerView>(ViewIds.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // Inflated against the RecyclerView for layout params but not attached; the adapter
        // receives it as the header row.
        headerView = LayoutInflater.from(context)
            .inflate(LayoutIds.newsHead, recyclerView, false)
        adapter = NewsAdapter(context, LayoutIds.newsItem, list, headerView)
        recyclerView.setAdapter(adapter)
        adapter.setEmptyView(
            recyclerView, recyclerView.layoutManager, LayoutInflater.from(context)
                .inflate(LayoutIds.emptyView, recyclerView, false)
        )
        // Starts as EMPTY, so no load-more is offered until a list response sets READY.
        adapter.loadState = BaseQuickAdapter.ELoadState.EMPTY
        // The cast requires context to implement LifecycleOwner, else construction throws
        // ClassCastException; the banner starts with the still-empty bannerList.
        headerView.findViewById<Banner<BannerBean, BannerAdapter>>(ViewIds.banner)
            .setBannerGalleryMZ(0, 0.9f)
            .addBannerLifecycleObserver(context as LifecycleOwner)
            .isAutoLoop(true)
            .setAdapter(BannerAdapter(context, bannerList))
            .setOnBannerListener { data, _ ->
                context.startActivity<NewsDetailsActivity>(
                    "" to (data as BannerBean).id,
                )
            }
            .setIndicator(CircleIndicator(context))
            .setIndicatorGravity(IndicatorConfig.Direction.RIGHT)
            .setIndicatorMargins(
                IndicatorConfig.Margins(
                    0, 0,
                    DensityUtils.dpToPx(context, 15f).toInt(),
                    DensityUtils.dpToPx(context, 5f).toInt()
                )
            )
            .setIndicatorSelectedColor(ContextCompat.getColor(context, ColorIds.indicatorSelected))
            .setIndicatorNormalColor(Color.parseColor("#4dffffff"))

        // Opens the detail screen with the id of the item at the index the adapter reports.
        adapter.setOnItemClickListener { _, i ->
            context.startActivity<NewsDetailsActivity>(
                "" to list[i].id
            )
        }
        // Refresh restarts paging at 1 and refetches both list and banner; only the list callback
        // stops the spinner.
        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).setOnRefreshListener {
            page = 1
            loadData(0)
            loadData(1)
        }
        // page is advanced before the request, so the response is treated as a later page and
        // appended.
        adapter.setOnLoadMoreListener {
            page++
            loadData(0)
        }

        // selected is still false during construction, so only the view at position 0 loads
        // eagerly; the others wait for onSelected.
        if (selected || position == 0) {
            loaded = true
            loadData(0)
            loadData(1)
        }
    }

    /**
     * Called after each list response; it shows the empty state only when there are neither
     * banners nor items.
     */
    fun updateEmptyView() {
        if (bannerList.isEmpty() && list.isEmpty())
            findViewById<TransLayout>(ViewIds.transLayout).showEmpty()
        else
            findViewById<TransLayout>(ViewIds.transLayout).showContent()
    }

    /**
     * Type 0 fetches a page of items and type 1 the banner; any other value does nothing. Both
     * cast context to Activity, so the view must be hosted by one.
     */
    fun loadData(type: Int) {
        when (type) {
            //资讯列表
            0 -> {
                // A null App.memberId leaves member_id without a value.
                val url = "consult_list?page=$page&id=$cateId" +
                        "&member_id=${App.memberId ?: ""}"
                OkClientHelper.request(
                    context as Activity,
                    url,
                    NewsEntity::class.java,
                    object : NetCallback {
                        override fun onFailure(response: Any?) {
                            findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = false
                            // On failure the load-more footer is hidden.
                            adapter.loadState = BaseQuickAdapter.ELoadState.GONE
                        }

                        @SuppressLint("NotifyDataSetChanged")
                        override fun onSuccess(response: Any?) {
                            findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = false
                            val data = response as NewsEntity
                            // Items are taken only on code 200, but the load state below is set
                            // from the page fields either way.
                            if (data.code == 200) {
                                data.data?.data?.let {
                                    // Page 1 replaces the whole list; later pages append one item
                                    // at a time.
                                    if (page == 1) {
                                        list.clear()
                                        list.addAll(it)
                                        adapter.notifyDataSetChanged()
                                    } else for (i in it) {
                                        list.add(i)
                                        adapter.notifyItemInserted(list.size)
                                    }
                                }
                            }
                            // Example: current_page 2 with last_page 5 sets READY so load-more can
                            // fire; 5 of 5, or both null, sets EMPTY.
                            if (data.data?.current_page != data.data?.last_page)
                                adapter.loadState = BaseQuickAdapter.ELoadState.READY
                            else adapter.loadState = BaseQuickAdapter.ELoadState.EMPTY

                            updateEmptyView()
                        }
                    }
                )
            }
            //顶部轮播图
            1 -> {
                val url = "consult_banner?id=$cateId"
                OkClientHelper.request(
                    context as Activity,
                    url,
                    BannerData::class.java,
                    object : NetCallback {
                        // A failed banner fetch hides the banner block but leaves the earlier
                        // entries in bannerList.
                        override fun onFailure(response: Any?) {
                            headerView.findViewById<RelativeLayout>(ViewIds.bannerLayout).visibility =
                                View.GONE
                        }

                        override fun onSuccess(response: Any?) {
                            val data = response as BannerData
                            // Cleared before the code check, so a non-200 response empties the
                            // carousel and the block below is hidden.
                            bannerList.clear()
                            if (data.code == 200) {
                                data.data?.apply { bannerList.addAll(this) }
                            }
                            // The adapter keeps a copy of the list, so the new entries go in through setDatas.
                            headerView.findViewById<Banner<BannerBean, BannerAdapter>>(ViewIds.banner)
                                .setDatas(bannerList)
                            headerView.findViewById<RelativeLayout>(ViewIds.bannerLayout).visibility =
                                if (bannerList.isEmpty()) View.GONE else View.VISIBLE
                        }
                    }
                )
            }
        }
    }

    /**
     * Only the first selection of this position triggers loading, but every selection of it posts
     * ConsultVisibleEvent(false).
     */
    override fun onSelected(index: Int) {
        if (position == index) {
            if (!loaded) {
                loaded = true
                loadData(0)
                loadData(1)
            }
            EventBus.getDefault().post(ConsultVisibleEvent(false))
        }
        selected = position == index
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with unregister in onDetachedFromWindow, so the bus holds this view only while it
        // is attached.
        EventBus.getDefault().register(this)
    }

    /**
     * Delivered on the main thread, so list and adapter are only changed on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommentEvent(event: CommentEvent) {
        list.firstOrNull { it.id == event.id }?.apply {
            // The count is stored as a string: null counts as 0, and a non-numeric value is kept
            // unchanged. For example, "7" becomes "8".
            this.comments = try {
                ((this.comments?.toInt() ?: 0) + 1).toString()
            } catch (e: Exception) {
                this.comments
            }
            // The +1 skips the header row at adapter position 0.
            adapter.notifyItemChanged(list.indexOf(this) + 1)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }
}
