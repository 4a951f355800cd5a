package app.moment.common.scan

import android.content.Context
import android.content.Intent

/** Stand-in for the QR scanner (a camera device): opens an installed scanner app, if there is one. */
object ScanHelper {
    fun start(ctx: Context) {
        val intent = Intent("com.google.zxing.client.android.SCAN")
        if (intent.resolveActivity(ctx.packageManager) != null) ctx.startActivity(intent)
    }
}
