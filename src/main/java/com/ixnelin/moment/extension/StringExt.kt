package com.ixnelin.moment.extension

/** A count for display: 12345 → "1.2万"; text that is not a number stays as it is. */
fun String.formatCount(): String {
    val n = toLongOrNull() ?: return this
    return if (n < 10000) n.toString() else String.format("%.1f万", n / 10000.0)
}
