/*
 * Extends the GSY standard player with its own layout, a layer of chat lines scrolling over the
 * picture, and a device bar for casting. Clicks on the bar are wired once in init and forwarded to
 * whichever DeviceListener is set later; the exit button hides the bar before it reports. Each
 * chat line is a TextView animated across the layer and removed when its animation ends.
 */
package com.ixnelin.moment.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.mediarouter.app.MediaRouteButton
import com.ixnelin.moment.R
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/**
 * The live room's player: the standard controls plus danmaku (chat lines flying across the picture), a cast button,
 * and a screen-device bar (search devices, casting state, exit).
 */
class DanmakuVideoPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : StandardGSYVideoPlayer(context, attrs) {
    interface DeviceListener {
        fun onSearchDevice()
        fun onExitScreen()
        fun onRefreshDevice()
    }

    private var deviceListener: DeviceListener? = null
    /**
     * Set to false by releaseDanmaku; from then on addDanmaku drops every line.
     */
    private var danmakuOn = true
    /**
     * Looked up on every access. Init can find these views because the superclass constructor runs
     * first and inflates the layout from getLayoutId.
     */
    val mediaButton: MediaRouteButton get() = findViewById(R.id.media_route_button)
    private val danmakuLayer: FrameLayout get() = findViewById(R.id.danmaku_layer)

    init {
        findViewById<View>(R.id.iv_screen).setOnClickListener { deviceListener?.onSearchDevice() }
        findViewById<View>(R.id.tv_screen_refresh).setOnClickListener { deviceListener?.onRefreshDevice() }
        findViewById<View>(R.id.tv_screen_exit).setOnClickListener {
            hideScreenState()
            deviceListener?.onExitScreen()
        }
    }

    override fun getLayoutId(): Int = R.layout.danmaku_video_player

    fun setOnDevicesListener(listener: DeviceListener) {
        deviceListener = listener
    }

    fun showScreenState() = showDeviceBar(R.string.string_screen_playing)

    fun showCastState() = showDeviceBar(R.string.string_cast_playing)

    fun hideScreenState() {
        findViewById<View>(R.id.ll_screen_device).visibility = View.GONE
    }

    private fun showDeviceBar(text: Int) {
        findViewById<TextView>(R.id.tv_screen_state).setText(text)
        findViewById<View>(R.id.ll_screen_device).visibility = View.VISIBLE
    }

    /** A chat line flies from the right edge to the left in 6 s, then goes. */
    fun addDanmaku(text: String?) {
        if (!danmakuOn || text.isNullOrEmpty()) return
        val line = TextView(context).apply {
            this.text = text
            setTextColor(Color.WHITE)
            setShadowLayer(2f, 1f, 1f, Color.BLACK)
        }
        val rows = 4
        // The row comes from how many lines are still in the layer. With 6 flying, the next line
        // takes row 6 % 4 = 2, a top margin of 2 × (1.5 × textSize) px.
        val row = danmakuLayer.childCount % rows
        danmakuLayer.addView(line, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topMargin = row * (line.textSize * 1.5f).toInt()
        })
        // Starts one player width to the right of its place and ends one width to the left, using
        // the width at the moment of the call.
        ObjectAnimator.ofFloat(line, "translationX", width.toFloat(), -width.toFloat()).apply {
            duration = 6000
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Removing finished lines keeps the child count, and so the row choice,
                    // limited to lines still moving.
                    danmakuLayer.removeView(line)
                }
            })
            start()
        }
    }

    fun releaseDanmaku() {
        danmakuOn = false
        danmakuLayer.removeAllViews()
    }

    /** Detaches this player from its parent (the floating window takes the stream over). */
    fun detachPlayer() {
        (parent as? ViewGroup)?.removeView(this)
    }

    fun clear() {
        // Unlike releaseDanmaku, this leaves danmakuOn as it is, so lines added after clear still
        // show.
        danmakuLayer.removeAllViews()
        deviceListener = null
    }
}
