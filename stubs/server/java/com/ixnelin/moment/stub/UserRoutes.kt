// User and account routes: the session's user, its QR image, SMS codes, logout, app updates.
package com.ixnelin.moment.stub

import com.alibaba.fastjson.JSONObject
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.Random
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO

/** How long an SMS code may be used. */
const val SMS_CODE_MS = 5 * 60 * 1000L

fun StubServer.userRoutes() {
    val base = "http://127.0.0.1:$port/"
    route("GET", "get_user") { ok(it.me()) }
    route("POST", "get_qrcode") { req ->
        req.me()
        val uid = req.id("gid")
        db.find("users", "uid", uid) ?: throw Failure(404, "用户不存在")
        ok(JSONObject(mapOf("qr_url" to "${base}qrcode/$uid.png")))
    }
    route("GET", "qrcode/{file}") { req ->
        val uid = req.id("file").removeSuffix(".png")
        db.find("users", "uid", uid) ?: throw Failure(404, "用户不存在")
        qrPng(uid)
    }
    route("POST", "send_sms") { req ->
        val phone = req.id("phone")
        if (phone != req.me().getString("phone")) throw Failure(400, "手机号与账号不符")
        val code = "%06d".format(Random().nextInt(1_000_000))
        db.insert("sms_codes", JSONObject(linkedMapOf<String, Any>("phone" to phone, "code" to code, "expires_at" to System.currentTimeMillis() + SMS_CODE_MS, "used" to false)))
        println("sms code for $phone: $code")
        ok(null)
    }
    route("POST", "check_code") { req ->
        val phone = req.me().getString("phone")
        val sent = db.where("sms_codes") { it.getString("phone") == phone }.lastOrNull() ?: throw Failure(400, "请先获取验证码")
        when {
            sent.getBooleanValue("used") -> throw Failure(400, "验证码已使用")
            sent.getLongValue("expires_at") < System.currentTimeMillis() -> throw Failure(400, "验证码已过期")
            sent.getString("code") != req.id("code") -> throw Failure(400, "验证码错误")
        }
        sent["used"] = true
        ok(null)
    }
    route("POST", "login_out") { req ->
        val user = req.me()
        db.table("sessions").removeIf { (it as JSONObject).getString("token") == req.token }
        user["state"] = "offline"
        ok(null)
    }
    route("GET", "get_version") { req ->
        val row = db.find("app_versions", "channel", req.query["channel"]) ?: return@route ok(null)
        val data = JSONObject(true)
        listOf("ver", "state", "content", "force_ver").forEach { data[it] = row[it] }
        data["url"] = "${base}apk/${apkName(row)}"
        data["md5_sign"] = row.getString("md5_sign") ?: md5(apkBytes(row))
        ok(data)
    }
    route("GET", "apk/{file}") { req ->
        val row = db.where("app_versions") { apkName(it) == req.id("file") }.firstOrNull() ?: throw Failure(404, "no such file")
        apkBytes(row)
    }
}

/** The user of the request's session; code 401 without one. */
private fun Req.me(): JSONObject = user() ?: throw Failure(401, "请先登录")

/** A QR code of [text] as a PNG, drawn module by module. */
fun qrPng(text: String): ByteArray {
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
    val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
    for (x in 0 until matrix.width) for (y in 0 until matrix.height) image.setRGB(x, y, if (matrix[x, y]) 0x000000 else 0xFFFFFF)
    return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
}

private fun apkName(row: JSONObject) = "${row.getString("channel")}_${row.getString("ver")}.apk"

/** The version's APK stand-in: a zip, the same bytes on every request (fixed entry time, seeded content). */
fun apkBytes(row: JSONObject): ByteArray {
    val out = ByteArrayOutputStream()
    ZipOutputStream(out).use { zip ->
        zip.putNextEntry(ZipEntry("classes.dex").apply { time = 0 })
        zip.write(ByteArray(64 * 1024).also { Random(apkName(row).hashCode().toLong()).nextBytes(it) })
        zip.closeEntry()
    }
    return out.toByteArray()
}

fun md5(bytes: ByteArray): String = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
