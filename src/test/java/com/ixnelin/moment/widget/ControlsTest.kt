/*
 * Measures and draws the app's custom widgets directly, outside any screen except the home test,
 * which checks the same widgets inside MainActivity's home list. sized() measures with exact specs
 * and then lays the view out at the origin, so width and height are set. drawn() renders the view
 * into a new transparent ARGB bitmap of that size, so any pixel the widget does not paint reads 0.
 * Tests tagged with native graphics mode draw real pixels, so colours and transparency can be
 * sampled. dp sizes are turned into pixels with the display density and truncated, as in (24 *
 * density).toInt().
 */
package com.ixnelin.moment.widget

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.View.MeasureSpec
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixnelin.moment.R
import com.ixnelin.moment.TestServer
import com.ixnelin.moment.module.MainActivity
import com.ixnelin.moment.module.home.HomeFragment
import com.ixnelin.moment.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class ControlsTest {
    private val ctx get() = RuntimeEnvironment.getApplication()
    private val density get() = ctx.resources.displayMetrics.density

    private fun exactly(n: Int) = MeasureSpec.makeMeasureSpec(n, MeasureSpec.EXACTLY)

    /**
     * Layout is needed after measure: without it width and height stay 0, and createBitmap in
     * drawn() rejects a zero size.
     */
    private fun <V : View> V.sized(w: Int, h: Int): V = apply { measure(exactly(w), exactly(h)); layout(0, 0, w, h) }

    private fun View.drawn(): Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }

    @Test
    fun homeShowsTheBannerAtItsRatioAndTeamLogosInSquares() {
        TestServer.fresh()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The home tab is found by its fragment tag tab0, without tapping any tab.
        val home = activity.supportFragmentManager.findFragmentByTag("tab0") as HomeFragment
        // The list fills only after the stub server answers; the header at adapter position 0 is
        // read after that.
        waitUntil { home._list.isNotEmpty() }
        val header = home.requireView().findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        val banner = header.findViewById<View>(R.id.header_banner)
        val frame = banner.parent as ProportionLinearLayout
        // The frame's height is its width times the ratio, truncated; the same ratio gives 512 for
        // a width of 1080 below (1080 × 0.4745098 ≈ 512.47).
        assertEquals((frame.width * 0.4745098f).toInt(), frame.height)
        assertEquals(frame.height, banner.height)
        val snap = header.findViewById<RecyclerView>(R.id.snap_recycler_view).getChildAt(0)
        val logo = snap.findViewById<View>(R.id.item_guest_team_icon).parent as RectRelativeView
        // Team logos sit in 24 dp squares whose width follows their height.
        assertEquals((24 * density).toInt(), logo.height)
        assertEquals(logo.width, logo.height)
    }

    @Test
    fun aspectControlsTakeTheirHeightFromTheWidth() {
        // The exact height of 10 is ignored: the height comes from the screen width, not from the
        // 300 px measured width, and is rounded by adding 0.5 before truncating.
        val back = PlayerBackView(ctx).apply { measure(exactly(300), exactly(10)) }
        assertEquals(300, back.measuredWidth)
        assertEquals((ctx.resources.displayMetrics.widthPixels * 0.5629f + 0.5f).toInt(), back.measuredHeight)
        val banner = ProportionLinearLayout(ctx).apply { measure(exactly(1080), exactly(10)) }
        assertEquals(512, banner.measuredHeight)
        for (square in listOf(RectRelativeView(ctx), RectTextView(ctx))) {
            // The AT_MOST 20 height limit is overridden; both square widgets take their height
            // from the width, 90.
            square.measure(exactly(90), MeasureSpec.makeMeasureSpec(20, MeasureSpec.AT_MOST))
            assertEquals(90, square.measuredHeight)
        }
        val cap = RoundTopView(ctx).apply { measure(exactly(200), exactly(10)) }
        // RoundTopView has a fixed 46 dp height whatever the height spec says.
        assertEquals((46 * density).toInt(), cap.measuredHeight)
    }

    @Test
    fun tabCellAddsItsBadgeWithTheFirstChildAndCapsTheCount() {
        // The cell adds its badge TextView when its first child is added, so one addView leaves
        // two children.
        val cell = FrameViewPagerLayout(ctx)
        cell.addView(TextView(ctx))
        assertEquals(2, cell.childCount)
        val badge = cell.getChildAt(1) as TextView
        // A count of 7 shows 7 with a background, 100 is capped to 99+, and 0 clears the text and
        // removes the background.
        cell.setBadgeCount(7)
        assertEquals("7", badge.text.toString())
        assertNotNull(badge.background)
        cell.setBadgeCount(100)
        assertEquals("99+", badge.text.toString())
        cell.setBadgeCount(0)
        assertEquals("", badge.text.toString())
        assertNull(badge.background)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun selectedTabCellDrawsTheSlantedGradientAndTheMark() {
        // The tag 0 selects the shape with a vertical left edge; other tags slant both edges.
        val cell = FrameViewPagerLayout(ctx).apply { tag = "0" }.sized(100, 40)
        // Unselected, the cell draws nothing in its bottom-left corner.
        assertEquals(0, cell.drawn().getPixel(1, 38))
        cell.isSelected = true
        val on = cell.drawn()
        assertEquals(255, Color.alpha(on.getPixel(1, 1)))   // "0": vertical left edge
        assertEquals(0, on.getPixel(98, 38))                 // slanted right edge
        val markWidth = (24 * density / 2).toInt()           // xhdpi PNG, scaled to the screen
        // Sampled in the mark's middle column, 6 dp in from the right edge plus half the mark's
        // width, on the top row.
        assertEquals(0xFFE53935.toInt(), on.getPixel(100 - (6 * density).toInt() - markWidth / 2, 1))
        cell.tag = null
        // After a resize, the shape must be rebuilt for the new 50 px width rather than reused.
        cell.sized(50, 40)
        val resized = cell.drawn()
        assertEquals(0, resized.getPixel(1, 1))              // other tags slant both edges
        assertEquals(0, resized.getPixel(45, 38))            // no trace of the 100 px shape
    }

    @Test
    fun roomCornerShowsItsCountBesideTheIconOnTheChosenSide() {
        val left = RoomCornerView(ctx)
        val count = left.findViewById<TextView>(R.id.tv_count)
        // By default the count comes first and the icon second; with isRight set below, the icon
        // is child 0.
        assertTrue(left.getChildAt(0) === count && left.getChildAt(1) is ImageView)
        assertEquals("0", count.text.toString())
        assertEquals(ContextCompat.getColor(ctx, R.color.text_color8), count.currentTextColor)
        left.setText(12)
        assertEquals("12", count.text.toString())
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.isRight, "true").addAttribute(R.attr.imgSrc, "@drawable/ic_arrow").build()
        val right = RoomCornerView(ctx, attrs)
        val icon = right.getChildAt(0) as ImageView
        assertNotNull(icon.drawable)
        assertEquals((6 * density).toInt(), icon.layoutParams.width)
        assertEquals((8 * density).toInt(), icon.layoutParams.height)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun roundTopKeepsItsColourOnlyOutsideTheRoundedCap() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.colorBackground, "#FF0000").build()
        val red = RoundTopView(ctx, attrs).sized(200, 46).drawn()
        // The top corner lies outside the rounded cap and keeps the colorBackground value; the
        // point at (100, 30) lies inside the cap and is transparent.
        assertEquals(Color.RED, red.getPixel(0, 0))
        assertEquals(0, red.getPixel(100, 30))
        val plain = RoundTopView(ctx).sized(200, 46).drawn()
        // Without the attribute, the colour falls back to background_color1.
        assertEquals(ContextCompat.getColor(ctx, R.color.background_color1), plain.getPixel(0, 0))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun srcinImageErasesTheBottomBandAndCornerDisks() {
        val image = SRCINImageView(ctx).apply { setImageDrawable(ColorDrawable(Color.BLUE)) }.sized(100, 50)
        // Here r is 8 dp in pixels, used as the erased band height and corner radius the samples
        // below are placed by.
        val r = (8 * density).toInt()
        val bmp = image.drawn()
        assertEquals(Color.BLUE, bmp.getPixel(50, 10))
        // For example, with r = 16 this samples row 42, inside the erased bottom band, while the
        // last check samples row 35 at x 0, outside the corner disk.
        assertEquals(0, bmp.getPixel(50, 50 - r / 2))
        assertEquals(0, bmp.getPixel(r - 2, 48))             // inside the quarter disk
        assertEquals(Color.BLUE, bmp.getPixel(0, 50 - r + 1)) // outside it
    }
}
