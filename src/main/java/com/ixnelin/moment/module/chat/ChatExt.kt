package com.ixnelin.moment.module.chat

import com.ixnelin.moment.ext.toImageUrl

/** Where a voice message's audio is played from: its full URL on the server. */
fun resolveAudioPath(content: String): String = content.toImageUrl()
