package com.ixnelin.moment.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.ixnelin.moment.R

/** Asks before the Me tab's "log out" clears the caches: confirm or cancel. */
class LogoutDialog(context: Context) : Dialog(context) {
    init {
        setContentView(R.layout.dialog_logout)
        findViewById<TextView>(R.id.tv_logout_cancel).setOnClickListener { dismiss() }
    }

    fun setOnConfirmListener(listener: (View) -> Unit): LogoutDialog {
        findViewById<TextView>(R.id.tv_logout_confirm).setOnClickListener {
            dismiss()
            listener(it)
        }
        return this
    }
}
