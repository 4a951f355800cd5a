/*
 * Tests ForgetSecrecyActivity opened with type 1. It covers sending an SMS code to the cached
 * user's phone, the resend countdown, client-side and server-side checks on the entered code, and
 * which lock screen follows. start signs in with the user cached, so the screen has a phone
 * number. send taps the button and waits for both a new sms_codes row and a disabled button. Tests
 * read codes straight from the sms_codes table and edit rows there to force expiry or reuse.
 * toastAfter resets ShadowToast first, so a toast from an earlier step cannot satisfy its wait.
 */
package com.ixnelin.moment.module.user

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alibaba.fastjson.JSONObject
import com.ixnelin.moment.R
import com.ixnelin.moment.TestServer
import com.ixnelin.moment.module.user.userInfo.secrecy.ForgetSecrecyActivity
import com.ixnelin.moment.module.user.userInfo.secrecy.GestureActivity
import com.ixnelin.moment.module.user.userInfo.secrecy.NumberSecrecyActivity
import com.ixnelin.moment.stub.StubServer
import com.ixnelin.moment.utils.ObjectCache
import com.ixnelin.moment.utils.Prefs
import com.ixnelin.moment.waitUntil
import com.zalverio.conversation.entity.user.ExtUserBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SecrecyTest {
    private lateinit var server: StubServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        server = TestServer.fresh()
        login(cacheUser = true)
    }

    @After
    fun stop() = logout()

    /**
     * The type 1 extra given here comes back as the type extra of the started lock screen.
     */
    private fun forget() = Robolectric.buildActivity(ForgetSecrecyActivity::class.java, Intent(app, ForgetSecrecyActivity::class.java).putExtra("type", 1)).setup().get()
    /**
     * The newest row is the code the latest send produced.
     */
    private fun lastCode() = server.db.table("sms_codes").last() as JSONObject
    private fun ForgetSecrecyActivity.sendButton() = findViewById<TextView>(R.id.tvSendCode)

    private fun ForgetSecrecyActivity.send() {
        val sent = server.db.table("sms_codes").size
        sendButton().performClick()
        // The new row proves the request reached the server; the disabled button proves the
        // countdown started.
        waitUntil { server.db.table("sms_codes").size > sent && !sendButton().isEnabled }
    }

    private fun ForgetSecrecyActivity.confirm(code: String) {
        findViewById<EditText>(R.id.etContent).setText(code)
        findViewById<View>(R.id.tvConfirm).performClick()
    }

    private fun toastAfter(action: () -> Unit): String {
        ShadowToast.reset()
        action()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun anSmsCodeLeadsToTheLockScreenToSetAgain() {
        val a = forget()
        assertEquals("+86  13800000001", a.findViewById<TextView>(R.id.tvPhone).text.toString())
        a.send()
        a.confirm(lastCode().getString("code"))
        waitUntil { a.isFinishing }
        shadowOf(a).nextStartedActivity.let {
            assertEquals(GestureActivity::class.java.name, it.component!!.className)
            assertEquals(1, it.getIntExtra("type", 0))
        }
        // A number lock (its key starts with "1:") is set again on the number screen.
        Prefs.putString(app, "10001", "1:123456")
        val b = forget()
        b.send()
        b.confirm(lastCode().getString("code"))
        waitUntil { b.isFinishing }
        assertEquals(NumberSecrecyActivity::class.java.name, shadowOf(b).nextStartedActivity.component!!.className)
    }

    @Test
    fun theSendButtonWaitsSixtySeconds() {
        val a = forget()
        a.send()
        // 30 seconds of main-looper time is inside the countdown, so the button stays disabled,
        // shows digits followed by ")" and uses the disabled colour.
        shadowOf(a.mainLooper).idleFor(Duration.ofSeconds(30))
        assertFalse(a.sendButton().isEnabled)
        assertTrue(a.sendButton().text.toString(), a.sendButton().text.matches(Regex("\\d+\\)")))
        assertEquals(ContextCompat.getColor(a, R.color.colorDisabled), a.sendButton().currentTextColor)
        // 30 + 31 = 61 seconds passes the sixty-second countdown, so the button is enabled again
        // with its text and colour restored.
        shadowOf(a.mainLooper).idleFor(Duration.ofSeconds(31))
        assertTrue(a.sendButton().isEnabled)
        assertEquals("", a.sendButton().text.toString())
        assertEquals(ContextCompat.getColor(a, R.color.colorEnabled), a.sendButton().currentTextColor)
    }

    @Test
    fun codesAreCheckedOnTheClientThenByTheServer() {
        val a = forget()
        // A code of only spaces counts as empty and is rejected before any request.
        assertEquals("验证码不能为空", toastAfter { a.confirm("  ") })
        // Before a code was sent nothing is asked of the server.
        a.confirm("123456")
        assertFalse(a.isFinishing)
        a.send()
        val code = lastCode().getString("code")
        // Picks a six-digit code that is sure to differ from the real one.
        assertEquals("验证码错误", toastAfter { a.confirm(if (code == "000000") "111111" else "000000") })
        // An expires_at of 0 lies in the past, so the otherwise correct code is reported as
        // expired.
        lastCode()["expires_at"] = 0L
        assertEquals("验证码已过期", toastAfter { a.confirm(code) })
        a.send()
        val fresh = lastCode().getString("code")
        a.confirm(fresh)
        waitUntil { a.isFinishing }
        val b = forget()
        b.send()
        // Deleting the code b just received leaves fresh, already consumed by a's confirm, as the
        // newest row, so confirming it checks reuse.
        server.db.table("sms_codes").removeAt(server.db.table("sms_codes").size - 1)
        assertEquals("验证码已使用", toastAfter { b.confirm(fresh) })
        // No code goes out without a phone number in the cached user.
        ObjectCache.put(app, "userCache", ExtUserBean())
        val count = server.db.table("sms_codes").size
        forget().sendButton().performClick()
        // The sleep and the always-true wait let any request and main-looper work finish before
        // the row count is compared.
        Thread.sleep(300)
        waitUntil { true }
        assertEquals(count, server.db.table("sms_codes").size)
    }
}
