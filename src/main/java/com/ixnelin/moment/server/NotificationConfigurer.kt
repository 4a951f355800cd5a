package com.ixnelin.moment.server

import android.app.Notification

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
        builder.setSmallIcon(0)
        // Ongoing, so the user cannot swipe it away during the call.
        builder.setOngoing(true)
    }
}
