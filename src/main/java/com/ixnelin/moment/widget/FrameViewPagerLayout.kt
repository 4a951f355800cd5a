/*
 * Draws one tab cell of a pager header that grows a badge in its top-end corner when its first
 * child is added and paints a gradient shape plus a corner mark while selected. onSizeChanged
 * rebuilds the outline path and its shader from the new size and the view's tag. onDraw fills that
 * path only when isSelected is true. setSelected schedules the redraw, and setBadgeCount fills or
 * clears the badge.
 */
package com.ixnelin.moment.widget

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.shared.base.DrawableIds
import app.shared.base.ImageIds
import com.ixnelin.moment.utils.ScreenUtils as DimenUtils

class FrameViewPagerLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Decoded on first use, which is the first onDraw while selected, and then kept for the life
     * of the view.
     */
    private val bitmap by lazy {
        BitmapFactory.decodeResource(
            context.resources,
            ImageIds.selectedMark
        )
    }
    /**
     * Counts above 99 show "99+". Zero or a negative count clears both text and background so
     * nothing shows. Before the first child is added there is no badge and the call does nothing.
     */
    fun setBadgeCount(count: Int) {
        if (count > 0) {
            badge?.text = if (count > 99) "99+" else count.toString()
            badge?.setBackgroundResource(DrawableIds.badgeBackground)
        } else {
            badge?.text = ""
            badge?.setBackgroundResource(0)
        }
    }
    private var badge: TextView? = null

    val path = Path()
    private val paint = Paint()

    init {
        paint.isDither = true
        paint.isAntiAlias = true
        // ViewGroups skip onDraw by default, so without this call the selected shape and mark
        // would never be painted.
        setWillNotDraw(false)
    }

    override fun addView(child: View?) {
        super.addView(child)
        // Runs only when the first child arrives, so at most one badge is created by this path.
        if (childCount == 1) {
            // 角标
            badge = TextView(context)
            badge?.textSize = 9f
            badge?.minWidth = (12 * context.resources.displayMetrics.density).toInt()
            badge?.setTextColor(Color.WHITE)
            badge?.includeFontPadding = false
            badge?.minWidth = DimenUtils.dpToPx(context, 15f).toInt()
            badge?.minHeight = DimenUtils.dpToPx(context, 15f).toInt()
            badge?.setBackgroundResource(0)
            badge?.setGravity(Gravity.CENTER)
            badge?.setPadding(
                DimenUtils.dpToPx(context, 2f).toInt(),
                DimenUtils.dpToPx(context, 1f).toInt(),
                DimenUtils.dpToPx(context, 2f).toInt(),
                DimenUtils.dpToPx(context, 1f).toInt()
            )
            val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            params.gravity = Gravity.END
            params.topMargin = DimenUtils.dpToPx(context, 5f).toInt()
            params.marginEnd = DimenUtils.dpToPx(context, 5f).toInt()
            // Index childCount puts the badge after the existing child so it draws on top. This
            // three-argument overload is not the overridden one, so the insertion does not run
            // this method again.
            addView(badge, childCount, params)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The fill path comes from the latest onSizeChanged, and the mark is drawn after it so it
        // sits above the fill.
        if (isSelected) {
            canvas?.drawPath(path, paint)
            // The mark's right edge sits 6 dp in from the right edge at the top. For example, at
            // width 300 px, a 30 px bitmap and density 2, x = 300 - 30 - 12 = 258.
            canvas?.drawBitmap(
                bitmap, measuredWidth.toFloat() - bitmap.width - (6 * resources.displayMetrics.density), 0f, null
            )
        }
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // Selection changes only the drawing, not the layout, so a redraw on the next animation
        // frame is enough.
        postInvalidateOnAnimation()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The tag picks the outline. "0" means a straight left edge, "1" means a straight right
        // edge, and anything else slants both edges.
        var index = "2"
        try {
            // On a null tag Kotlin's nullable toString returns "null", so an untagged view takes
            // the slanted branches.
            index = tag.toString()
        } catch (_: Exception) {

        }
        // Points run top-right, bottom-right, bottom-left, top-left. For w = 200 with the default
        // tag this gives (200,0), (170,h), (0,h), (44,0), a shape slanting right on both sides.
        path.reset()
        path.moveTo(w.toFloat(), 0f)
        if (index == "1") {
            path.lineTo(w.toFloat(), h.toFloat())
        } else {
            path.lineTo(w * 0.85f, h.toFloat())
        }
        path.lineTo(0f, h.toFloat())
        if (index == "0") {
            path.lineTo(0f, 0f)
        } else {
            path.lineTo(w * 0.22f, 0f)
        }
        path.close()
        // The gradient runs diagonally from the top-left corner to the bottom-right corner. It is
        // rebuilt on each resize so it always spans the current bounds.
        val shader = LinearGradient(
            0f, 0f, w.toFloat(), height.toFloat(), Color.parseColor("#FFF8ED"),
            Color.parseColor("#F6DEB8"), Shader.TileMode.CLAMP
        )
        paint.shader = shader
    }

}
