package app.shared.base

import com.ixnelin.moment.R

/** Bitmaps decoded by the tab cell (FrameViewPagerLayout): PNGs, not XML drawables. */
object ImageIds {
    const val selectedMark = R.drawable.ic_selected_mark
}
