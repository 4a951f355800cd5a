package com.ixnelin.moment.tools

import java.io.File
import java.security.MessageDigest

/** File helpers (a class with a companion, so Java calls it as FileUtils.Companion). */
class FileUtils {
    companion object {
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
