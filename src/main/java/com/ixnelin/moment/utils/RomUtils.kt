package com.ixnelin.moment.utils

import android.os.Build

/** Which maker's system the phone runs, from its manufacturer and brand. */
object RomUtils {
    private fun isMaker(vararg names: String) =
        names.any { Build.MANUFACTURER.equals(it, true) || Build.BRAND.equals(it, true) }

    fun isMiui() = isMaker("xiaomi", "redmi")
    fun isEmui() = isMaker("huawei", "honor")
    fun isOppo() = isMaker("oppo")
    fun isFlyme() = isMaker("meizu")
    fun isVivo() = isMaker("vivo")
}
