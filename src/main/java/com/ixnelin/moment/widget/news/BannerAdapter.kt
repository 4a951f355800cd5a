/*
 * Binds each banner entry to one carousel slide. The base adapter calls onBindView for each slide,
 * and it loads the entry's image with Glide into the slide's image view and sets its title text.
 */
package com.ixnelin.moment.widget.news

import android.content.Context
import app.moment.common.DrawableIds
import app.moment.common.ViewIds
import com.ixnelin.moment.base.adapter.BannerHolderAdapter as BannerBaseAdapter
import com.ixnelin.moment.base.adapter.ViewHolderHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixnelin.moment.entity.BannerBean

class BannerAdapter(
    private val context: Context,
    data: MutableList<BannerBean>
) :
    BannerBaseAdapter<BannerBean>(data) {

    override fun onBindView(
        helper: ViewHolderHelper?,
        data: BannerBean?,
        position: Int,
        size: Int
    ) {
        val imageOptions = RequestOptions()
        val placeholder = DrawableIds.bannerImage
        // One drawable serves both while loading and when a load fails. helper must be non-null,
        // or the !! throws.
        Glide.with(context).load(data?.img)
            .apply(imageOptions.placeholder(placeholder).error(placeholder))
            .into(helper!!.getImageView(ViewIds.bannerImage))
        helper.getTextView(ViewIds.bannerTitle).text = data?.title
    }
}
