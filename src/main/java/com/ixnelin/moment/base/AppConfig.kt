package com.ixnelin.moment.base

/**
 * App-wide switches of the live room: chat hidden (no private chat, stats or analysis pages), data hidden (no stats
 * or analysis pages), chat room closed (no history, no sending), and whether a player is full screen.
 */
object AppConfig {
    @JvmStatic
    var chatHidden = false

    @JvmStatic
    var dataHidden = false

    @JvmStatic
    var chatClosed = false

    @JvmStatic
    var isFullScreen = false
        private set

    @JvmStatic
    fun isChatHidden() = chatHidden

    @JvmStatic
    fun isDataHidden() = dataHidden

    @JvmStatic
    fun isChatClosed() = chatClosed

    @JvmStatic
    fun setFullScreen(full: Boolean) {
        isFullScreen = full
    }
}
