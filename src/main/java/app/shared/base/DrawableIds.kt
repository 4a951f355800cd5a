package app.shared.base

import com.ixnelin.moment.R

/** Drawables of the tab cell (FrameViewPagerLayout). */
object DrawableIds {
    const val badgeBackground = R.drawable.bg_badge
}
