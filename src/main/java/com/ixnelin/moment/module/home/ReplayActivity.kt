package com.ixnelin.moment.module.home

import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/** A replay ("url" extra) on the app's player; the home tab opens it for rooms that are not live. */
class ReplayActivity : BaseAct() {
    override fun getLayoutId() = R.layout.activity_video

    override fun initView() {
        findViewById<StandardGSYVideoPlayer>(R.id.video_player).apply {
            setUp(intent.getStringExtra("url"), false, "")
            backButton.setOnClickListener { finish() }
            startPlayLogic()
        }
    }

    override fun onDestroy() {
        findViewById<StandardGSYVideoPlayer>(R.id.video_player).release()
        super.onDestroy()
        shareElements().clear()
    }
}
