package com.ixnelin.moment.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/** The player of a news video card, with its cover image over it until it plays. */
class SampleCoverVideo @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    StandardGSYVideoPlayer(context, attrs) {

    private val cover = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

    init {
        addView(cover, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** [res] shows while loading and on error (0: none). */
    fun loadCoverImage(url: String?, res: Int) {
        Glide.with(context.applicationContext).load(url).apply(RequestOptions().placeholder(res).error(res)).into(cover)
    }
}
