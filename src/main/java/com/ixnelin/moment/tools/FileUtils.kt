package com.ixnelin.moment.tools

import java.io.File
import java.security.MessageDigest

/** File checks (a class with a companion: Java calls FileUtils.Companion). */
class FileUtils {
    companion object {
        /** A path of a file on this device (not a URL) that exists. */
        fun isLocalFile(path: String?): Boolean = !path.isNullOrEmpty() && !path.startsWith("http") && File(path).exists()

        /** Lower-case hex MD5 of the file's bytes; null when it cannot be read. */
        fun md5(file: File): String? = try {
            val digest = MessageDigest.getInstance("MD5")
            file.inputStream().use { input ->
                val buf = ByteArray(8192)
                while (true) {
                    val n = input.read(buf)
                    if (n < 0) break
                    digest.update(buf, 0, n)
                }
            }
            digest.digest().joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            null
        }
    }
}
