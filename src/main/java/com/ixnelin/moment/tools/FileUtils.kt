package com.ixnelin.moment.tools

import java.io.File

/** File checks (a class with a companion: Java calls FileUtils.Companion). */
class FileUtils {
    companion object {
        /** A path of a file on this device (not a URL) that exists. */
        fun isLocalFile(path: String?): Boolean = !path.isNullOrEmpty() && !path.startsWith("http") && File(path).exists()
    }
}
