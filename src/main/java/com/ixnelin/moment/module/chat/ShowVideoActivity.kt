package com.ixnelin.moment.module.chat

import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/** A video ("video" extra) on the app's player. */
class ShowVideoActivity : BaseAct() {
    override fun getLayoutId() = R.layout.activity_video

    override fun initView() {
        findViewById<StandardGSYVideoPlayer>(R.id.video_player).apply {
            setUp(intent.getStringExtra("video"), false, "")
            backButton.setOnClickListener { finish() }
            startPlayLogic()
        }
    }

    override fun onDestroy() {
        findViewById<StandardGSYVideoPlayer>(R.id.video_player).release()
        super.onDestroy()
    }
}
