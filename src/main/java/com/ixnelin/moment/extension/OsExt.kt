/*
 * Tells whether the device runs Android 8.0 (API 26) or later.
 */
package com.ixnelin.moment.extension

import android.os.Build

fun isOreoOrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
