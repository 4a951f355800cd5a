/*
 * Builds one menu from dialog_chat_menu. Both the delete and ban rows first dismiss the dialog,
 * then pass the clicked view to the single listener, which tells them apart by view id. Cancel
 * only dismisses. setData sets the title and decides which actions appear.
 */
package com.ixnelin.moment.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.ixnelin.moment.R

/** A moderator's menu on a chat row: delete the message and/or ban its author, as the viewer's rights allow. */
class ChatMenuDialog(context: Context) : Dialog(context) {
    private var onMenuClick: ((View) -> Unit)? = null

    init {
        setContentView(R.layout.dialog_chat_menu)
        listOf(R.id.tvDelete, R.id.tvBan).forEach { id ->
            findViewById<View>(id).setOnClickListener {
                dismiss()
                onMenuClick?.invoke(it)
            }
        }
        findViewById<View>(R.id.tvCancel).setOnClickListener { dismiss() }
    }

    fun setData(nickname: String?, banned: Int, deleted: Int) {
        findViewById<TextView>(R.id.tvMenuTitle).text = nickname
        // Only the value 1 shows an action. Any other value, including 0, hides the row.
        findViewById<View>(R.id.tvBan).visibility = if (banned == 1) View.VISIBLE else View.GONE
        findViewById<View>(R.id.tvDelete).visibility = if (deleted == 1) View.VISIBLE else View.GONE
    }

    fun setOnMenuClickListener(listener: (View) -> Unit) {
        onMenuClick = listener
    }
}
