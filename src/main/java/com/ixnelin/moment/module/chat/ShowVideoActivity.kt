package com.ixnelin.moment.module.chat

import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/** A video on the app's player: the "video" extra here, the "url" extra in ReplayActivity. */
open class ShowVideoActivity : BaseAct() {
    open val videoUrl: String? get() = intent.getStringExtra("video")

    override fun getLayoutId() = R.layout.activity_video

    override fun initView() {
        findViewById<StandardGSYVideoPlayer>(R.id.video_player).apply {
            setUp(videoUrl, false, "")
            backButton.setOnClickListener { finish() }
            startPlayLogic()
        }
    }

    override fun onDestroy() {
        findViewById<StandardGSYVideoPlayer>(R.id.video_player).release()
        super.onDestroy()
    }
}
