/*
 * Draws four bars in alternate slots of the view's width. While playing, each draw schedules the
 * next one 150 ms later and shifts the bars' heights, so they cycle.
 */
package com.ixnelin.moment.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** The bars beside a voice message; they move while it plays. */
class VoiceWaveView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var step = 0
    var isPlaying = false
        private set

    fun setColor(color: Int) {
        paint.color = color
        invalidate()
    }

    fun setPlaying(playing: Boolean) {
        isPlaying = playing
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val bars = 4
        val w = width / (bars * 2f)
        for (i in 0 until bars) {
            // Heights step through quarters of the view height: at step 0 the bars are 1/4, 2/4,
            // 3/4 and 4/4, and each frame rotates them by one. When not playing, all bars sit at
            // half height.
            val level = if (isPlaying) ((i + step) % bars + 1) / bars.toFloat() else 0.5f
            val h = height * level
            canvas.drawRect(i * 2 * w, (height - h) / 2, i * 2 * w + w, (height + h) / 2, paint)
        }
        if (isPlaying) {
            step++
            postInvalidateDelayed(150)
        }
    }
}
