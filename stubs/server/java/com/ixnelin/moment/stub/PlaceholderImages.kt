// Placeholder images of the replacement backend: one plain PNG per kind of image that its data names (stubs/server/files).
package com.ixnelin.moment.stub

import java.io.File

/** The placeholder of [key]'s kind, the part before its first `_` (`avatar_10001.png` → `avatar.png`), or null. */
fun placeholderImage(key: String): ByteArray? =
    File("stubs/server/files", key.substringBefore('_') + ".png").takeIf { it.isFile }?.readBytes()
