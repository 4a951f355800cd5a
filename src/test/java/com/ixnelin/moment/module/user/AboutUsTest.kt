/*
 * Exercises AboutUsActivity's version check and update flow against one app_versions row that the
 * stub server answers with. Each test signs in and builds the activity, then signs out afterwards.
 * check taps the version button, waits until the trans_view layout is back in CONTENT, and returns
 * the UpdateDialog opened by that tap, or null. Tests edit the live row to drive the flow: its
 * version string, its channel, and the md5 that the downloaded apk must match before an install is
 * started.
 */
package com.ixnelin.moment.module.user

import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.ixnelin.moment.R
import com.ixnelin.moment.TestServer
import com.ixnelin.moment.module.user.userInfo.AboutUsActivity
import com.ixnelin.moment.stub.StubServer
import com.ixnelin.moment.stub.apkBytes
import com.ixnelin.moment.stub.md5
import com.ixnelin.moment.tools.FileUtils
import com.ixnelin.moment.waitUntil
import com.ixnelin.moment.widget.MultipleLayout
import com.moment.app.dialog.UpdateDialog
import com.moment.app.util.TimeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AboutUsTest {
    private lateinit var server: StubServer
    private lateinit var about: AboutUsActivity

    @Before
    fun start() {
        server = TestServer.fresh()
        login()
        about = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
    }

    @After
    fun stop() = logout()

    /**
     * Returns the server's own row, so assigning its fields changes the next answer without
     * restarting anything.
     */
    private fun version(): JSONObject = server.db.find("app_versions", "channel", "zalverio")!!
    private fun apkDir() = about.getExternalFilesDir("apk")!!

    /** Taps "check version" and waits for the answer; the update dialog it opened, if any. */
    private fun check(): UpdateDialog? {
        val before = ShadowDialog.getShownDialogs().size
        about.findViewById<View>(R.id.check_version_tv).performClick()
        waitUntil { about.findViewById<MultipleLayout>(R.id.trans_view).state == MultipleLayout.CONTENT }
        // Dialogs from earlier checks stay in the shown list; dropping the first before entries
        // leaves only this tap's dialog, and null if none opened.
        return ShadowDialog.getShownDialogs().drop(before).singleOrNull() as UpdateDialog?
    }

    private fun UpdateDialog.button() = findViewById<TextView>(R.id.tv_update)

    @Test
    fun aNewerVersionIsDownloadedCheckedAndInstalled() {
        // The installed version is 1.0.0 and the row offers 1.1.0, so an update dialog is
        // expected.
        assertEquals("版本号：1.0.0", about.findViewById<TextView>(R.id.version_tv).text.toString())
        val dialog = check()!!
        assertEquals("发现新版本 1.1.0", dialog.findViewById<TextView>(R.id.tv_update_title).text.toString())
        dialog.button().performClick()
        // The button text changes when the download finishes. By then the progress bar is at 100
        // and the single saved file hashes to the md5 of the row's apk bytes.
        waitUntil { dialog.button().text == "立即安装" }
        assertEquals(100, dialog.findViewById<ProgressBar>(R.id.pb_update).progress)
        assertEquals(md5(apkBytes(version())), FileUtils.md5(apkDir().listFiles()!!.single()))
        // Without leave to install unknown apps the settings page asks for it first.
        dialog.button().performClick()
        val settings = shadowOf(about).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)
        assertEquals("package:com.ixnelin.moment", settings.dataString)
        // Once the shadow package manager grants install leave, the next tap starts ACTION_VIEW
        // with the apk MIME type and a content URI from the app's file provider.
        shadowOf(about.packageManager).setCanRequestPackageInstalls(true)
        dialog.button().performClick()
        val install = shadowOf(about).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.zalverio.conversation.fileprovider", install.data!!.authority)
    }

    @Test
    fun onlyAGreaterVersionTextOffersAnUpdate() {
        // Versions compare part by part as numbers: "1.0" and "0.9.9" are not above "1.0.0", "1.0.1" is.
        for (ver in listOf("1.0.0", "1.0", "0.9.9")) {
            // Each of these versions leads to no dialog and the up-to-date toast.
            version()["ver"] = ver
            assertNull(ver, check())
            assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast())
        }
        version()["ver"] = "1.0.1"
        assertEquals("发现新版本 1.0.1", check()!!.findViewById<TextView>(R.id.tv_update_title).text.toString())
        // "1.10" is above "1.9".
        shadowOf(about.packageManager).getInternalMutablePackageInfo(about.packageName).versionName = "1.9"
        version()["ver"] = "1.10"
        assertEquals("发现新版本 1.10", check()!!.findViewById<TextView>(R.id.tv_update_title).text.toString())
        // With the row moved to another channel, the lookup finds no version for this app and no
        // dialog opens.
        version()["channel"] = "other"
        assertNull(check())
    }

    @Test
    fun anApkWhoseMd5DiffersIsNeverInstalled() {
        version()["md5_sign"] = "0".repeat(32)
        val dialog = check()!!
        dialog.button().performClick()
        // The dialog closes and the downloaded file is removed, leaving the apk directory empty.
        waitUntil { !dialog.isShowing }
        assertEquals(0, apkDir().listFiles()!!.size)
        // A file already under the version's name, but with other bytes, is deleted instead of installed.
        val stale = File(apkDir(), "1_1_0_" + TimeUtils.format(System.currentTimeMillis()) + ".apk").apply { writeText("stale") }
        // Install leave is granted, so the md5 check is the only thing that can keep the install
        // from starting; the null intent below shows it did not start.
        shadowOf(about.packageManager).setCanRequestPackageInstalls(true)
        check()!!.button().performClick()
        assertFalse(stale.exists())
        assertNull(shadowOf(about).nextStartedActivity)
    }
}
