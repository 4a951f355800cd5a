package app.shared.base

import com.ixnelin.moment.R

/* Resource ids under the names GameOddView uses. */

typealias ViewIds = R.id

object LayoutIds {
    val viewGameOdd = R.layout.view_game_odd
    val itemGameOdd = R.layout.item_game_odd
}
