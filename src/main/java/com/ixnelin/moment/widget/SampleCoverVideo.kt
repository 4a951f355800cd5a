package com.ixnelin.moment.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/** The player of a news video card, with its cover image under the controls while it does not play. */
class SampleCoverVideo @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    StandardGSYVideoPlayer(context, attrs) {

    private val cover = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

    init {
        addView(cover, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** [res] shows while loading and on error (0: none). */
    fun loadCoverImage(url: String?, res: Int) {
        Glide.with(context.applicationContext).load(url).apply(RequestOptions().placeholder(res).error(res)).into(cover)
    }

    override fun setStateAndUi(state: Int) {
        super.setStateAndUi(state)
        cover.visibility = if (state == CURRENT_STATE_PLAYING) GONE else VISIBLE
    }
}
