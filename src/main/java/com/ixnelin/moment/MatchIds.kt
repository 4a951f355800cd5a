/*
 * Gathers the match list view's layouts, filter icon and default colors under short kind-named
 * objects instead of raw R references.
 */
package com.ixnelin.moment

/* Resource ids under the names MatchBasketView uses. */

typealias ViewIds = R.id

object LayoutIds {
    val viewMatchBasket = R.layout.view_match_basket
    val itemMatchBasket = R.layout.item_match_basket
}

object DrawableIds {
    val filterIcon = R.drawable.ic_filter_red
}

object ColorIds {
    val leagueDefault = R.color.league_default
    val stateDefault = R.color.match_default
}
