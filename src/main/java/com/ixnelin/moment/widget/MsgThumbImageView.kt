package com.ixnelin.moment.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/** A chat picture or video thumbnail, sized between a minimum and a maximum edge (0: no bound). */
class MsgThumbImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    /** The path of the picture shown, null until one is loaded. */
    var loadPath: String? = null
        private set

    fun loadThumbnail(url: String, path: String?, minEdge: Int, maxEdge: Int, placeholder: Int, isGroup: Boolean) {
        loadPath = path
        if (maxEdge > 0) maxWidth = maxEdge
        if (maxEdge > 0) maxHeight = maxEdge
        adjustViewBounds = true
        if (minEdge > 0) minimumWidth = minEdge
        if (minEdge > 0) minimumHeight = minEdge
        Glide.with(context).load(url).apply(RequestOptions().placeholder(placeholder).error(placeholder)).into(this)
    }
}
