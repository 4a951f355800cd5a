/*
 * Tests VerifyErrorActivity's clear-data action, which confirmWipe() runs by tapping tvClearData
 * and then the ConfirmDialog's confirm button. On success, the wipe ends the server session, marks
 * the user offline, blanks the token, drops the cached user and resets the per-uid verify count to
 * 5. It also empties the local users table, starts LoginActivity and finishes the main screen,
 * after which a new login works. When the server has no session for the token, the logout fails:
 * the server's message is toasted, the screen stays open and the token is kept.
 */
package com.ixnelin.moment.module.user

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ixnelin.moment.R
import com.ixnelin.moment.TestServer
import com.ixnelin.moment.db.DbDao
import com.ixnelin.moment.dialog.ConfirmDialog
import com.ixnelin.moment.module.MainActivity
import com.ixnelin.moment.module.user.login.LoginActivity
import com.ixnelin.moment.module.user.userInfo.secrecy.VerifyErrorActivity
import com.ixnelin.moment.stub.StubServer
import com.ixnelin.moment.utils.ObjectCache
import com.ixnelin.moment.utils.Prefs
import com.ixnelin.moment.waitUntil
import com.zalverio.conversation.entity.user.ExtUserBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VerifyErrorTest {
    private lateinit var server: StubServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        server = TestServer.fresh()
        login(cacheUser = true)
    }

    @After
    fun stop() = logout()

    private fun confirmWipe(a: VerifyErrorActivity) {
        a.findViewById<View>(R.id.tvClearData).performClick()
        (ShadowDialog.getLatestDialog() as ConfirmDialog).findViewById<View>(R.id.tvConfirm).performClick()
    }

    @Test
    fun clearingTheDataWipesTheDeviceAndLogsOut() {
        // A local user row, so the test can see the users table emptied by the wipe.
        DbDao.getInstance(app).saveUser("10002", "a.png", "球评老张")
        // Built first so the test can check that the wipe finishes an already open main screen.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val a = Robolectric.buildActivity(VerifyErrorActivity::class.java).setup().get()
        // With no value stored under the uid's key, both the title and tvForget read 忘记手势密码.
        assertEquals("忘记手势密码", a.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("忘记手势密码", a.findViewById<TextView>(R.id.tvForget).text.toString())
        confirmWipe(a)
        waitUntil { a.isFinishing }
        assertNull(server.db.find("sessions", "token", "t-demo"))
        assertEquals("offline", server.db.find("users", "uid", "10001")!!.getString("state"))
        assertEquals("", Prefs.getString(app, "token", null))
        assertNull(ObjectCache.get(app, "userCache", ExtUserBean::class.java))
        // The count is kept under "pwdSurplusVerifyCount" plus the uid, here
        // pwdSurplusVerifyCount10001, and is set to 5 by the wipe.
        assertEquals(5, Prefs.getInt(app, "pwdSurplusVerifyCount10001", 0))
        // use() closes the cursor; count(*) must read 0 after the wipe.
        DbDao.getInstance(app).readableDatabase.rawQuery("SELECT count(*) FROM users", null).use { it.moveToFirst(); assertEquals(0, it.getInt(0)) }
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // The wipe closed the main screen: signing in again opens a new one.
        assertTrue(main.get().isFinishing)
        // The finished main screen is destroyed before signing in again, so the next MainActivity
        // is a new instance.
        main.destroy()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Only the account field is filled; the stub server's login still succeeds and opens
        // MainActivity.
        login.findViewById<EditText>(R.id.etAccount).setText("demo")
        login.findViewById<View>(R.id.tvLogin).performClick()
        waitUntil { login.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test
    fun aFailedLogoutKeepsTheSession() {
        // With a value stored under the uid's key, the title is empty instead of 忘记手势密码.
        Prefs.putString(app, "10001", "1:123456")
        // Removing every session makes t-demo unknown to the server, so the logout request fails.
        server.db.table("sessions").clear()
        val a = Robolectric.buildActivity(VerifyErrorActivity::class.java).setup().get()
        assertEquals("", a.findViewById<TextView>(R.id.tvTitle).text.toString())
        confirmWipe(a)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
        // The failed logout leaves the stored token untouched.
        assertEquals("t-demo", Prefs.getString(app, "token", null))
    }
}
