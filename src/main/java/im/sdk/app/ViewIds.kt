package im.sdk.app

/** The chat screens' view ids under the names they use. */
typealias ViewIds = com.ixnelin.moment.R.id
