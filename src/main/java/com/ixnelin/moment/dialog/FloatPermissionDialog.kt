/*
 * Offers two ways out of the dialog, and each first dismisses it. Exit runs the listener set by
 * setOnExitListener. Grant opens the system screen for drawing over other apps and does not run
 * that listener.
 */
package com.ixnelin.moment.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import com.ixnelin.moment.R

/** Leaving a playing live room without the overlay permission: grant it (system settings) or just leave. */
class FloatPermissionDialog(context: Context) : Dialog(context) {
    private var onExit: (() -> Unit)? = null

    init {
        setContentView(R.layout.dialog_float_permission)
        findViewById<View>(R.id.tvExit).setOnClickListener {
            dismiss()
            onExit?.invoke()
        }
        findViewById<View>(R.id.tvGrant).setOnClickListener {
            dismiss()
            // The "package:" URI opens the overlay setting for this app directly rather than the
            // list of all apps.
            context.startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.packageName)))
        }
    }

    fun setOnExitListener(listener: () -> Unit) {
        onExit = listener
    }
}
