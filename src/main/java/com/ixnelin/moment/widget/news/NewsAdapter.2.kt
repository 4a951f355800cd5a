package com.ixnelin.moment.widget.news

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import app.moment.common.DimenIds
import app.moment.common.ViewIds
import app.moment.common.ui.adapter.QuickAdapter
import app.moment.common.ui.adapter.ViewHolderHelper
import app.moment.common.util.TimeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.entity.NewsBean
import com.ixnelin.moment.extension.formatCount

/**
 * Binds NewsBean rows below the header view passed to QuickAdapter.
 */
class NewsAdapter(
    private val context: Context,
    itemLayoutId: Int,
    data: MutableList<NewsBean>,
    headerView: View
) : QuickAdapter<NewsBean>(context, itemLayoutId, data, headerView) {

    @SuppressLint("SetTextI18n")
    override fun convert(helper: ViewHolderHelper?, data: NewsBean?) {
        helper?.getTextView(ViewIds.newsTitle)?.text = data?.title
        helper?.getTextView(ViewIds.newsUsername)?.text = data?.memberid?.username

        helper?.getImageView(ViewIds.newsImage)?.apply {
            val imageOptions = RequestOptions()
            // The same drawable shows while loading and on error.
            val placeholder = DimenIds.imageError
            Glide.with(this@NewsAdapter.context).load(data?.img)
                .apply(imageOptions.placeholder(placeholder).error(placeholder))
                .into(this)
        }
        helper?.getTextView(ViewIds.newsComments)?.text =
            "${data?.comments?.formatCount()}评论"

        helper?.getTextView(ViewIds.newsTime)?.text =
            TimeUtils.format(data?.created_at ?: 0)
    }
}
