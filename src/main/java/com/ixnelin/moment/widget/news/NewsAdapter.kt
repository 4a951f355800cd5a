package com.ixnelin.moment.widget.news

import android.content.Context

import app.moment.common.R
import app.moment.common.adapter.quick.QuickAdapter
import app.moment.common.adapter.quick.ViewHolderHelper

import com.ixnelin.moment.entity.NewsBean
import com.ixnelin.moment.widget.SampleCoverVideo

class NewsAdapter(context: Context?, layoutId: Int, list: MutableList<NewsBean>) :
    QuickAdapter<NewsBean>(context, layoutId, list) {

    /**
     * Each card binds cover, video URL and title from the bean; a null bean passes nulls through.
     * The helper must be non-null.
     */
    override fun convert(helper: ViewHolderHelper?, bean: NewsBean?) {
        (helper!!.getView(R.id.video) as SampleCoverVideo).loadCoverImage(bean?.img, 0)
        (helper.getView(R.id.video) as SampleCoverVideo).setUp(bean?.video_url, true, bean?.title)
        // the container checks this tag to stop only videos played from this list
        (helper.getView(R.id.video) as SampleCoverVideo).setPlayTag("NewsContainerVideo")
    }
}
