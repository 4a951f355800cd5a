package com.ixnelin.moment.module.chat

import android.content.Intent
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.server.TalkingServer

/** The voice-call screen (MsgCall opens it with "id" and "type"): TalkingServer runs in the foreground while it is open. */
class VoiceCallActivity : BaseAct() {
    override fun getLayoutId() = R.layout.activity_plain

    override fun initData() {
        App.inVoiceCall = true
        startService(Intent(this, TalkingServer::class.java))
    }

    override fun onDestroy() {
        stopService(Intent(this, TalkingServer::class.java))
        App.inVoiceCall = false
        super.onDestroy()
    }
}
