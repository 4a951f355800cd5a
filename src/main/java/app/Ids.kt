package app

/* Resource ids under the names BattleAnalyseFragment uses. */

typealias ViewIds = com.ixnelin.moment.R.id
typealias LayoutIds = com.ixnelin.moment.R.layout
typealias DrawableIds = com.ixnelin.moment.R.drawable
