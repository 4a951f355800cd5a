/*
 * Binds each NewsBean to an item view using one of two bindings, picked by whether a header view
 * was passed to the constructor. With a header, convertRow fills text fields and loads the cover
 * image into a list row. Without one, the item's SampleCoverVideo is given the cover, the stream
 * URL and the title, and is tagged for its container.
 */
package com.ixnelin.moment.widget.news

import android.annotation.SuppressLint
import android.content.Context
import android.view.View

import app.moment.common.DrawableIds
import app.moment.common.R
import app.moment.common.ViewIds
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.base.adapter.QuickAdapter
import com.ixnelin.moment.base.adapter.ViewHolderHelper

import com.ixnelin.moment.entity.NewsBean
import com.ixnelin.moment.extension.formatCount
import com.ixnelin.moment.utils.TimeUtils
import com.ixnelin.moment.widget.SampleCoverVideo

/**
 * News of a category: with a header view, list rows below it (NewsContainerView); without, one video card per
 * page (NewsContainerVideo).
 */
class NewsAdapter(
    private val context: Context,
    itemLayoutId: Int,
    data: MutableList<NewsBean>,
    private val headerView: View?
) : QuickAdapter<NewsBean>(context, itemLayoutId, data, headerView) {

    /**
     * Passes a null header, so every item gets the video card binding; a null context throws at
     * the `!!`.
     */
    constructor(context: Context?, layoutId: Int, list: MutableList<NewsBean>) : this(context!!, layoutId, list, null)

    override fun convert(helper: ViewHolderHelper?, bean: NewsBean?) {
        // Once headerView is set it never changes, so every item in one adapter uses the same
        // binding; the video branch below assumes helper is non-null.
        if (headerView != null) return convertRow(helper, bean)
        (helper!!.getView(R.id.video) as SampleCoverVideo).loadCoverImage(bean?.img, 0)
        (helper.getView(R.id.video) as SampleCoverVideo).setUp(bean?.video_url, true, bean?.title)
        // the container checks this tag to stop only videos played from this list
        (helper.getView(R.id.video) as SampleCoverVideo).setPlayTag("NewsContainerVideo")
    }

    /**
     * The comment text is built by concatenating a count and a fixed suffix, which this lint check
     * would otherwise flag.
     */
    @SuppressLint("SetTextI18n")
    private fun convertRow(helper: ViewHolderHelper?, data: NewsBean?) {
        helper?.getTextView(ViewIds.newsTitle)?.text = data?.title
        helper?.getTextView(ViewIds.newsUsername)?.text = data?.memberid?.username

        helper?.getImageView(ViewIds.newsImage)?.apply {
            val imageOptions = RequestOptions()
            val placeholder = DrawableIds.imageError
            // The same drawable serves as both placeholder and error image, so the slot shows one
            // picture while loading and the same picture if the load fails.
            Glide.with(this@NewsAdapter.context).load(data?.img)
                .apply(imageOptions.placeholder(placeholder).error(placeholder))
                .into(this)
        }
        // The count goes through the formatCount extension before the fixed suffix is appended.
        helper?.getTextView(ViewIds.newsComments)?.text =
            "${data?.comments?.formatCount()}评论"

        // A missing created_at falls back to 0 before it is passed to TimeUtils.format.
        helper?.getTextView(ViewIds.newsTime)?.text =
            TimeUtils.format(data?.created_at ?: 0)
    }
}
