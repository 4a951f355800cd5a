package com.ixnelin.moment.module.chat

/** A chat with a friend ("uid" and "name" extras). */
class P2PActivity : TeamChatActivity() {
    override val chatType = "friend"
    override val chatId: String? get() = intent.getStringExtra("uid")
}
