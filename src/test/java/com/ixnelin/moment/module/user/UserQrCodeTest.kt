/*
 * Tests UserQrCodeActivity opened with a "uid" extra against a fresh stub server, with a session
 * whose user is also cached. open() builds the activity and waits until its MultipleLayout reaches
 * CONTENT before any view is read. savedQrText() takes the file path from the latest toast, reads
 * the image with ImageIO and decodes it with ZXing's QRCodeReader, so the test checks what the
 * saved picture encodes, not only that a file was written. The permission test stands in for the
 * system dialog by calling onRequestPermissionsResult with the same request code the activity
 * asked with.
 */
package com.ixnelin.moment.module.user

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.ixnelin.moment.R
import com.ixnelin.moment.TestServer
import com.ixnelin.moment.module.user.userInfo.UserQrCodeActivity
import com.ixnelin.moment.waitUntil
import com.ixnelin.moment.widget.MultipleLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class UserQrCodeTest {
    @Before
    fun start() {
        TestServer.fresh()
        login(cacheUser = true)
    }

    @After
    fun stop() = logout()

    private fun open(uid: String): UserQrCodeActivity {
        val app = RuntimeEnvironment.getApplication()
        // The uid travels as the "uid" string extra on the launch intent.
        val a = Robolectric.buildActivity(UserQrCodeActivity::class.java, Intent(app, UserQrCodeActivity::class.java).putExtra("uid", uid)).setup().get()
        waitUntil { a.findViewById<MultipleLayout>(R.id.multipleLayout).state == MultipleLayout.CONTENT }
        return a
    }

    /** The text a saved QR image encodes. */
    private fun savedQrText(): String {
        // The toast reads 已保存到 followed by a space and the path, so dropping that prefix leaves
        // the file path.
        val file = File(ShadowToast.getTextOfLatestToast().removePrefix("已保存到 "))
        val image = ImageIO.read(file)
        // getRGB returns ARGB ints row by row with the image width as scan size, which is the
        // layout RGBLuminanceSource expects.
        val pixels = image.getRGB(0, 0, image.width, image.height, null, 0, image.width)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(image.width, image.height, pixels)))).text
    }

    @Test
    fun showsTheUsersQrCodeFromTheServerAndSavesIt() {
        val a = open("10001")
        // The account line is 178号： followed by the server's username.
        assertEquals("178号：demo", a.findViewById<TextView>(R.id.tv_account).text.toString())
        assertEquals("演示用户", a.findViewById<TextView>(R.id.tv_nickname).text.toString())
        // Granted before the click, so saving goes ahead without a permission request.
        shadowOf(a.application).grantPermissions(WRITE_EXTERNAL_STORAGE)
        a.findViewById<View>(R.id.ll_save).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("已保存到") == true }
        assertEquals("10001", savedQrText())
    }

    @Test
    fun savingAsksForTheWritePermissionFirst() {
        val a = open("10001")
        shadowOf(a.application).denyPermissions(WRITE_EXTERNAL_STORAGE)
        a.findViewById<View>(R.id.ll_save).performClick()
        val request = shadowOf(a).lastRequestedPermission
        // Request code 0 is expected here and is passed back unchanged in both result calls below.
        assertEquals(0, request.requestCode)
        assertEquals(listOf(WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        // A denial must not save: after the pause no toast has appeared.
        a.onRequestPermissionsResult(0, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        Thread.sleep(300)
        waitUntil { true }
        assertNull(ShadowToast.getTextOfLatestToast())
        // A later grant through the same callback saves and shows the 已保存到 toast.
        a.onRequestPermissionsResult(0, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("已保存到") == true }
    }

    @Test
    fun anUnknownUserGetsTheServersMessage() {
        open("99999")
        // The toast text comes from the server's answer for an unknown uid.
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast())
    }
}
