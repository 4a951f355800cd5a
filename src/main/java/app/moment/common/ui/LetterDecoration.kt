/*
 * Draws a header strip above each row whose group tag differs from the previous row's.
 * getItemOffsets reserves a 24dp gap above such rows and onDraw paints the strip and tag text into
 * that gap. Both decide through startsGroup, so they stay aligned only while getGroupTag answers
 * the same for a position during a layout pass.
 */
package app.moment.common.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Letter headers over a list grouped by [getGroupTag]: a header above the first row of each group. */
abstract class LetterDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val height = (24 * context.resources.displayMetrics.density).toInt()
    private val background = Paint().apply { color = Color.parseColor("#F5F5F5") }
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#888888")
        textSize = 13 * context.resources.displayMetrics.scaledDensity
    }

    abstract fun getGroupTag(position: Int): String?

    fun setColor(color: Int) {
        background.color = color
    }

    private fun startsGroup(position: Int): Boolean {
        // A null tag means no header; a tagged row after a null-tagged row does start a group.
        val tag = getGroupTag(position) ?: return false
        return position == 0 || tag != getGroupTag(position - 1)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position != RecyclerView.NO_POSITION && startsGroup(position)) outRect.top = height
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || !startsGroup(position)) continue
            val top = child.top - height.toFloat()
            c.drawRect(parent.paddingLeft.toFloat(), top, parent.width.toFloat() - parent.paddingRight, child.top.toFloat(), background)
            // Text is inset half a strip height from the left padding, with its baseline 70% down
            // the strip: for a 72 px strip, x = padding + 36 and the baseline is 50.4 px below the
            // strip top.
            c.drawText(getGroupTag(position)!!, parent.paddingLeft + height / 2f, top + height * 0.7f, text)
        }
    }
}
