package com.moment.app.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.ixnelin.moment.R

/**
 * Offers a new app version: its number and notes, an update button that then shows the download's progress and,
 * once the APK is there, installs it. A forced update ([state] 1) cannot be dismissed.
 */
class UpdateDialog(context: Context) : Dialog(context) {
    var state = 0
        private set
    private val progressBar: ProgressBar
    private val updateButton: TextView
    private val cancelButton: TextView

    init {
        setContentView(R.layout.dialog_update)
        progressBar = findViewById(R.id.pb_update)
        updateButton = findViewById(R.id.tv_update)
        cancelButton = findViewById(R.id.tv_update_cancel)
        cancelButton.setOnClickListener { dismiss() }
    }

    fun setUpdateInfo(state: Int, content: String?, ver: String, forceVer: String?): UpdateDialog {
        this.state = state
        findViewById<TextView>(R.id.tv_update_title).text = context.getString(R.string.update_title, ver)
        findViewById<TextView>(R.id.tv_update_content).text = content
        cancelButton.visibility = if (state == 1) View.GONE else View.VISIBLE
        setCancelable(state != 1)
        return this
    }

    /** The listener runs on each tap of the update button: it starts the download, or installs what is there. */
    fun setOnUpdateClickListener(listener: View.OnClickListener) {
        updateButton.setOnClickListener {
            updateButton.isEnabled = false
            updateButton.setText(R.string.update_downloading)
            progressBar.visibility = View.VISIBLE
            listener.onClick(it)
        }
    }

    fun updateProgress(progress: Float) {
        progressBar.progress = (progress * 100).toInt()
    }

    fun finishProgress() {
        progressBar.progress = 100
        updateButton.isEnabled = true
        updateButton.setText(R.string.update_install)
    }
}
