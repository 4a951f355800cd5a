/*
 * Drives the user tab of MainActivity under Robolectric against a fresh stub server whose users
 * table holds uid 10001. start() resets the server and signs in through login(). It then builds
 * MainActivity, taps the 我的 tab and keeps the single UserFrag, waiting until the nickname shows
 * 演示用户. As a result, every test begins with the first fetch already shown. Tests edit the server
 * row through user(), then trigger a refetch with an EventBus event, a tab change or a pause and
 * resume, and poll with waitUntil until the view changes. stop() runs logout() so the uid and
 * socket do not carry into later tests.
 */
package com.ixnelin.moment.module.user

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixnelin.moment.R
import com.ixnelin.moment.TestServer
import com.ixnelin.moment.dialog.ConfirmDialog
import com.ixnelin.moment.dialog.LogoutDialog
import com.ixnelin.moment.event.LoginEvent
import com.ixnelin.moment.event.UpdateInfoEvent
import com.ixnelin.moment.module.MainActivity
import com.ixnelin.moment.module.chat.ShowPicActivity
import com.ixnelin.moment.module.user.userInfo.AboutUsActivity
import com.ixnelin.moment.module.user.userInfo.CollectionActivity
import com.ixnelin.moment.module.user.userInfo.FeedbackActivity
import com.ixnelin.moment.module.user.userInfo.OtherSetActivity
import com.ixnelin.moment.module.user.userInfo.UserEmojiActivity
import com.ixnelin.moment.module.user.userInfo.UserFrag
import com.ixnelin.moment.module.user.userInfo.UserInfoActivity
import com.ixnelin.moment.module.user.userInfo.UserQrCodeActivity
import com.ixnelin.moment.stub.StubServer
import com.ixnelin.moment.utils.ObjectCache
import com.ixnelin.moment.utils.Prefs
import com.ixnelin.moment.waitUntil
import com.zalverio.conversation.entity.user.ExtUserBean
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UserFragTest {
    /**
     * The server's db is edited in place, so the next fetch answers with whatever a test last
     * wrote.
     */
    private lateinit var server: StubServer
    /**
     * Kept so tests can pause and resume the same activity instance.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var me: UserFrag

    @Before
    fun start() {
        server = TestServer.fresh()
        // Login must come before the activity is built, so that MainActivity starts with the token
        // and uid already set.
        login()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        openTab(activity, "我的")
        // single() fails the setup if the tab produced no UserFrag or more than one.
        me = activity.supportFragmentManager.fragments.filterIsInstance<UserFrag>().single()
        // Waiting for the first answer means later nickname checks start from a known shown value,
        // not from an empty view.
        waitUntil { nickname() == "演示用户" }
    }

    @After
    fun stop() = logout()

    private fun nickname() = text(R.id.tv_nick_name)
    /**
     * requireView() throws if the fragment's view has not been created, so this is only valid
     * after start().
     */
    private fun text(id: Int) = me.requireView().findViewById<TextView>(id).text.toString()
    /**
     * Returns the live row: assignments such as user()["nickname"] = "A" change what the server
     * sends on the next fetch, and !! fails the test if the row is gone.
     */
    private fun user() = server.db.find("users", "uid", "10001")!!

    @Test
    fun meTabShowsTheServersUserAndKeepsItForTheNextStart() {
        assertEquals("demo", text(R.id.tv_username))
        assertEquals("看球就上这里", text(R.id.tv_signature))
        // The fetched user is also written to ObjectCache under "userCache"; the phone field shows
        // it is the full server record.
        assertEquals("13800000001", ObjectCache.get(activity, "userCache", ExtUserBean::class.java)!!.phone)
        // With the server stopped, the second MainActivity can only show 演示用户 from the cache
        // written during the first run.
        server.stop()
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        openTab(again, "我的")
        val cached = again.supportFragmentManager.fragments.filterIsInstance<UserFrag>().single()
        assertEquals("演示用户", cached.requireView().findViewById<TextView>(R.id.tv_nick_name).text.toString())
    }

    @Test
    fun theUserIsFetchedAgainOnTabSelectResumeLoginAndProfileChange() {
        // Each later step changes the nickname to a new letter before its trigger, so the letter
        // that appears tells which trigger caused the fetch.
        user()["nickname"] = "A"
        EventBus.getDefault().post(LoginEvent(true))
        waitUntil { nickname() == "A" }
        user()["nickname"] = "B"
        EventBus.getDefault().post(UpdateInfoEvent())
        waitUntil { nickname() == "B" }
        user()["nickname"] = "C"
        // Selecting another tab also refetches; the fragment shows C even though 首页 is now the
        // current tab.
        openTab(activity, "首页")
        waitUntil { nickname() == "C" }
        // A resume fetches only when the last tab selected was the Me tab's index (3).
        controller.pause()
        // onTabSelected is called directly while paused, to record index 3 without any fetch of
        // its own.
        me.onTabSelected(3)
        user()["nickname"] = "D"
        controller.resume()
        waitUntil { nickname() == "D" }
        controller.pause()
        // Index 0 is recorded this time, so the resume must not fetch and E stays on the server
        // only.
        me.onTabSelected(0)
        user()["nickname"] = "E"
        controller.resume()
        // LoginEvent(false) must not fetch either, unlike LoginEvent(true) above.
        EventBus.getDefault().post(LoginEvent(false))
        // The sleep gives any fetch wrongly started by the resume or the event time to answer
        // before the check that D is still shown.
        Thread.sleep(300)
        waitUntil { true }
        assertEquals("D", nickname())
    }

    @Test
    fun anAssistantAnchorIsStoredWithRoleFive() {
        // Writes role and is_assistant on the server row and resets the stored role to -1. It then
        // posts UpdateInfoEvent and returns the role once the preference leaves -1, so a fetch
        // that stored -1 would never end the wait.
        fun roleAfterFetch(role: Int, assistant: Int): Int {
            // Fetches still in flight (the tab's own) answer and are delivered first, so that only this one sets the role.
            waitUntil { com.ixnelin.moment.net.OkClientHelper.client.dispatcher.runningCalls().none { it.request().url.encodedPath != "/ws" } }
            waitUntil { true }
            user()["role"] = role
            user()["is_assistant"] = assistant
            Prefs.putInt(activity, "role", -1)
            EventBus.getDefault().post(UpdateInfoEvent())
            waitUntil { Prefs.getInt(activity, "role", -1) != -1 }
            return Prefs.getInt(activity, "role", -1)
        }
        // Role 2 with is_assistant 1 becomes 5, role 2 with 0 stays 2, and role 1 with 1 stays 1,
        // so the assistant flag only changes role 2.
        assertEquals(5, roleAfterFetch(2, 1))
        assertEquals(2, roleAfterFetch(2, 0))
        assertEquals(1, roleAfterFetch(1, 1))
    }

    @Test
    fun theMenuOpensItsScreensAndTheUsernameIsCopied() {
        val view = me.requireView()
        // nextStartedActivity takes the intent off Robolectric's queue, so each call sees only the
        // activity started by its own click.
        fun opens(id: Int) = view.findViewById<View>(id).performClick().let { shadowOf(activity).nextStartedActivity }
        // The QR button starts UserQrCodeActivity with the signed-in uid as its "uid" extra.
        assertEquals("10001", opens(R.id.btn_qr_code).also { assertEquals(UserQrCodeActivity::class.java.name, it.component!!.className) }.getStringExtra("uid"))
        assertEquals(server.port.let { "http://127.0.0.1:$it/files/avatar_10001.png" }, opens(R.id.civ_avatar).also { assertEquals(ShowPicActivity::class.java.name, it.component!!.className) }.getStringExtra("path"))
        mapOf(
            R.id.uv_collection to CollectionActivity::class.java, R.id.rl_self_info to UserInfoActivity::class.java,
            R.id.uv_emoji to UserEmojiActivity::class.java, R.id.uv_suggest to FeedbackActivity::class.java,
            R.id.uv_about to AboutUsActivity::class.java, R.id.uv_other_set to OtherSetActivity::class.java
        ).forEach { (id, screen) -> assertEquals(screen.name, opens(id).component!!.className) }
        // Tapping the username copies the username, not the nickname, to the clipboard.
        view.findViewById<View>(R.id.tv_username).performClick()
        val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("demo", clip.getItemAt(0).text.toString())
    }

    @Test
    fun logoutConfirmClearsTheCaches() {
        // A marker file in cacheDir; its deletion is the sign that confirming the logout cleared
        // the caches.
        val cached = File(activity.cacheDir, "cached.bin").apply { writeText("x") }
        me.requireView().findViewById<View>(R.id.uv_logout).performClick()
        // The cast fails the test if the latest dialog is not the LogoutDialog.
        val dialog = ShadowDialog.getLatestDialog() as LogoutDialog
        dialog.findViewById<View>(R.id.tv_logout_confirm).performClick()
        waitUntil { !cached.exists() }
        assertTrue(!dialog.isShowing)
    }

    @Test
    fun followListsShowTheirRowsAndAskBeforeUnfollowing() {
        // Built alone, not through MainActivity; the session from login() is enough for it to
        // load.
        val screen = Robolectric.buildActivity(CollectionActivity::class.java).setup().get()
        // Only rows currently attached to the RecyclerView are listed, so the count reflects
        // laid-out rows.
        fun rows(): List<View> = screen.findViewById<RecyclerView>(R.id.rv_people).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
        waitUntil { rows().size == 4 }
        assertEquals(View.VISIBLE, rows()[0].findViewById<View>(R.id.tv_attention_state).visibility)
        // Tapping the follow control on a followed row shows a ConfirmDialog instead of
        // unfollowing at once.
        rows()[0].findViewById<View>(R.id.tv_attention).performClick()
        assertTrue((ShadowDialog.getLatestDialog() as ConfirmDialog).isShowing)
        // Switching to the fans list reuses the same RecyclerView, and the wait lasts until its
        // first row shows the fans marker and hides the follow marker.
        screen.findViewById<View>(R.id.tv_tab_fans).performClick()
        waitUntil { rows().size == 4 && rows()[0].findViewById<View>(R.id.tv_fans_state).visibility == View.VISIBLE }
        assertEquals(View.GONE, rows()[0].findViewById<View>(R.id.tv_attention_state).visibility)
    }
}
