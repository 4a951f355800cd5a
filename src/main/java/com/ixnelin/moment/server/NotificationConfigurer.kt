/*
 * Fills a notification builder with fixed voice-call title, text and icon.
 */
package com.ixnelin.moment.server

import android.app.Notification
import com.ixnelin.moment.R

/**
 * 通知配置器
 */
object NotificationConfigurer {

    /**
     * 配置通知的标题、内容、图标等
     */
    fun configureNotification(builder: Notification.Builder) {
        builder.setContentTitle("语音通话中")
        builder.setContentText("语音通话中")
        builder.setSmallIcon(R.drawable.ic_voice_call)
        // Ongoing stops the user from swiping the notification away during the call.
        builder.setOngoing(true)
    }
}
