/*
 * Checks that VoiceCallActivity and TalkingServer work as a pair. Opening the call screen marks
 * the app as in a voice call and starts TalkingServer. Creating that service posts exactly one
 * notification, its foreground one. Destroying the screen clears the flag and stops the service.
 * The second test creates the service directly and checks the foreground notification's id,
 * channel, texts, ongoing flag and icon, that the channel is registered, and that onBind returns
 * null.
 */
package com.ixnelin.moment.server

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.ixnelin.moment.R
import com.ixnelin.moment.core.App
import com.ixnelin.moment.module.chat.VoiceCallActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VoiceCallTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun callScreenKeepsTheTalkingServiceInTheForegroundWhileOpen() {
        // The call screen is opened for peer id u2 with type friend.
        val intent = Intent(app, VoiceCallActivity::class.java).putExtra("id", "u2").putExtra("type", "friend")
        val screen = Robolectric.buildActivity(VoiceCallActivity::class.java, intent).setup()
        assertTrue(App.isInVoiceCall())
        // Robolectric records started services without running them, so the intent is taken from
        // the queue and used to create TalkingServer by hand.
        val started = shadowOf(app).nextStartedService
        assertEquals(TalkingServer::class.java.name, started.component!!.className)

        val service = Robolectric.buildService(TalkingServer::class.java, started).create()
        val posted = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        // List equality means exactly one notification was posted, and it is the one the service
        // put in the foreground.
        assertEquals(listOf(shadowOf(service.get()).lastForegroundNotification), posted)

        screen.destroy()
        assertFalse(App.isInVoiceCall())
        // Closing the call screen stops the service through the application, in addition to
        // clearing the in-call flag.
        assertEquals(TalkingServer::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        service.destroy()
        // After destroy, the shadow reports that the service stopped itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
    }

    @Test
    fun notificationIsTheOngoingVoiceCallNoticeOnItsChannel() {
        val service = Robolectric.buildService(TalkingServer::class.java).create().get()
        assertNull(service.onBind(Intent()))
        assertEquals(0xffffff, shadowOf(service).lastForegroundNotificationId)
        val n = shadowOf(service).lastForegroundNotification
        assertEquals("com.zalverio.conversation.talkingVoice", n.channelId)
        assertEquals("语音通话中", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("语音通话中", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertTrue(n.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals(R.drawable.ic_voice_call, n.smallIcon.resId)
        // The channel is looked up by the notification's own id; if no channel were registered,
        // reading its name would fail the test.
        val channel = (service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .getNotificationChannel(n.channelId)
        assertEquals("语音通话中", channel.name.toString())
    }
}
