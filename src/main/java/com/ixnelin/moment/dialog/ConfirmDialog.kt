package com.ixnelin.moment.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.ixnelin.moment.R

/** A question with cancel and confirm; confirm runs the listener and closes the dialog. */
class ConfirmDialog(context: Context) : Dialog(context) {
    private var onConfirm: ((View) -> Unit)? = null

    init {
        setContentView(R.layout.dialog_confirm)
        findViewById<TextView>(R.id.tvCancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            dismiss()
            onConfirm?.invoke(it)
        }
    }

    /** [content] is the question; [confirm] the confirm button's text (its default when empty). */
    fun setContent(content: String?, confirm: String?) {
        findViewById<TextView>(R.id.tvContent).text = content
        if (!confirm.isNullOrEmpty()) findViewById<TextView>(R.id.tvConfirm).text = confirm
    }

    fun setOnConfirm(listener: (View) -> Unit) {
        onConfirm = listener
    }

    fun setOnConfirmListener(listener: (View) -> Unit) = setOnConfirm(listener)
}
