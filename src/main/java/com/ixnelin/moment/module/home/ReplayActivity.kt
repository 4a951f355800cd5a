package com.ixnelin.moment.module.home

import com.ixnelin.moment.module.chat.ShowVideoActivity

/** A replay ("url" extra) on the app's player; the home tab opens it for rooms that are not live. */
class ReplayActivity : ShowVideoActivity() {
    override val videoUrl: String? get() = intent.getStringExtra("url")

    override fun onDestroy() {
        super.onDestroy()
        shareElements().clear()
    }
}
