/*
 * A service that posts a voice-call notification and promotes itself to the foreground with it,
 * but only when runOnOreo runs its block. It binds to nothing, since onBind returns null.
 */
package com.ixnelin.moment.server

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.ixnelin.moment.extension.createNotification
import com.ixnelin.moment.extension.runOnOreo

/**
 * 语音通话中的前台服务
 */
class TalkingServer : Service() {

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        runOnOreo {
            // The title given here is set again by NotificationConfigurer, which
            // createNotification receives as its configureNotification argument.
            val notification =
                createNotification(
                    context = this,
                    channelId = "com.zalverio.conversation.talkingVoice",
                    priority = Notification.PRIORITY_DEFAULT,
                    title = "语音通话中",
                    configureNotification = NotificationConfigurer::configureNotification
                )
            // startForeground rejects id 0, so the fixed nonzero id is used.
            startForeground(NOTIFICATION_ID, notification)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        stopSelf()
    }

    companion object {
        private const val NOTIFICATION_ID = 0xffffff
    }
}
