package com.ixnelin.moment.extension

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi

/** Runs [block] on Android 8 (Oreo) and later only, where notification channels exist. */
inline fun runOnOreo(block: () -> Unit) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) block()
}

/**
 * A notification on the channel [channelId] (created, named [title], if missing) with the given priority
 * (0 = Notification.PRIORITY_DEFAULT) and title; [configureNotification] sets the rest before it is built.
 */
@RequiresApi(Build.VERSION_CODES.O)
fun createNotification(
    context: Context,
    channelId: String,
    priority: Int,
    title: String,
    configureNotification: (Notification.Builder) -> Unit
): Notification {
    val manager = context.getSystemService(NotificationManager::class.java)
    if (manager.getNotificationChannel(channelId) == null) {
        manager.createNotificationChannel(NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_DEFAULT))
    }
    val builder = Notification.Builder(context, channelId).setContentTitle(title).setPriority(priority)
    configureNotification(builder)
    return builder.build()
}
