/*
 * Shows one block of names and closes when the text is tapped. setUserNames must be called before
 * the dialog is first shown, because the text is copied into the view only in onCreate.
 */
package app.frame.base.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import app.frame.base.R

/** The names of a tag message's recipients; a tap closes it. */
class UserNamesDialog(context: Context) : Dialog(context) {
    private var names: String? = null

    fun setUserNames(names: String?) {
        this.names = names
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_user_names)
        findViewById<TextView>(R.id.tv_names).apply {
            text = names
            setOnClickListener { dismiss() }
        }
    }
}
