/*
 * Draws a fixed column of 28 index labels ("@", A to Z, "#") in equal slices of the view's height
 * and maps touches to them. While the finger moves, a letter is reported only when the touched
 * slice changes, and it is shown in the overlay TextView. Lifting or cancelling hides the overlay,
 * resets the choice and reports the letter under the finger.
 */
package com.ixnelin.moment.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

/** The letter index beside the contacts: touching a letter scrolls there and shows it big in [setTextView]'s view. */
class SideBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    interface OnTouchingLetterChangedListener {
        fun onTouchingLetterChanged(letter: String)
        fun onUpEvent(letter: String)
    }

    private val letters = listOf("@") + ('A'..'Z').map { it.toString() } + "#"
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#888888")
        textAlign = Paint.Align.CENTER
    }
    private var listener: OnTouchingLetterChangedListener? = null
    private var overlay: TextView? = null
    private var chosen = -1

    fun setTextView(tv: TextView) {
        overlay = tv
    }

    fun setOnTouchingLetterChangedListener(l: OnTouchingLetterChangedListener) {
        listener = l
    }

    override fun onDraw(canvas: Canvas) {
        // Each slice is height / 28. The baseline sits 0.8 of a slice down and the text is 0.7 of
        // a slice high. In a 560 px view the slices are 20 px, and B draws at y = 20 × 1.8 = 36.
        val h = height / letters.size.toFloat()
        paint.textSize = h * 0.7f
        letters.forEachIndexed { i, s -> canvas.drawText(s, width / 2f, h * (i + 0.8f), paint) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Clamping keeps touches above or below the view on "@" or "#".
        val i = (event.y / height * letters.size).toInt().coerceIn(0, letters.size - 1)
        when (event.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                overlay?.visibility = GONE
                chosen = -1
                listener?.onUpEvent(letters[i])
            }
            else -> if (i != chosen) {
                chosen = i
                overlay?.text = letters[i]
                overlay?.visibility = VISIBLE
                listener?.onTouchingLetterChanged(letters[i])
            }
        }
        return true
    }
}
