/*
 * Gathers the news pages' view, layout, color and drawable resource ids into objects named by
 * kind, so those pages use short names instead of R. The banner's image and title reuse the
 * item_video_icon and item_video_title ids of the banner row layout.
 */
package app.moment.common

import com.ixnelin.moment.R

/** Resource ids of the news pages under the names their code uses. */
object ViewIds {
    const val recyclerView = R.id.recyclerView
    const val swipeRefreshLayout = R.id.swipeRefreshLayout
    const val transLayout = R.id.transLayout
    const val banner = R.id.banner
    const val bannerLayout = R.id.bannerLayout
    const val newsTitle = R.id.newsTitle
    const val newsUsername = R.id.newsUsername
    const val newsImage = R.id.newsImage
    const val newsComments = R.id.newsComments
    const val newsTime = R.id.newsTime
    const val bannerImage = R.id.item_video_icon
    const val bannerTitle = R.id.item_video_title
}

object LayoutIds {
    const val newsContainer = R.layout.news_container
    const val newsHead = R.layout.news_head
    const val newsItem = R.layout.news_item
    const val emptyView = R.layout.news_empty
}

object ColorIds {
    const val indicatorSelected = R.color.news_indicator_selected
}

/** Placeholder drawables (for Glide). */
object DrawableIds {
    /**
     * The error placeholder comes from mipmap resources, while the banner default is a drawable.
     */
    const val imageError = R.mipmap.ic_news_placeholder
    const val bannerImage = R.drawable.bg_banner_default
}
