package com.ixnelin.moment

/** Images shown while a picture loads or when it fails. */
object Placeholders {
    val avatar = R.mipmap.ic_avatar_default
}
