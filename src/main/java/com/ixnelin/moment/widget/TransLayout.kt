package com.ixnelin.moment.widget

/** The state layout under the name some screens use. */
typealias TransLayout = MultipleLayout
