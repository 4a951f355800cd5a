package com.ixnelin.moment.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** Over a file's icon: a grey cover with a pie of the download progress, gone once the file is on the device. */
class SectorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#88000000") }
    var progress = 0f
        private set
    var fileExist = false
        private set

    fun setFileExist(exist: Boolean) {
        fileExist = exist
        invalidate()
    }

    fun setProgress(p: Float) {
        progress = p
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (fileExist) return
        canvas.drawArc(0f, 0f, width.toFloat(), height.toFloat(), -90f + 360 * progress, 360 * (1 - progress), true, paint)
    }
}
