package com.ixnelin.moment.extension

import android.content.Context
import android.os.Build

/** Drawing over other apps needs the user's permission from Android 6 on. */
fun Context.needsOverlayPermission(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
