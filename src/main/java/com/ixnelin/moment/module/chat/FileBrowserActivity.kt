package com.ixnelin.moment.module.chat

import android.content.Intent
import android.net.Uri
import android.text.format.Formatter
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.TextView
import androidx.core.content.FileProvider
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.ext.toImageUrl
import java.io.File

/** A chat file ("path" extra: on the device, or its web address): its name and size, and "open" hands it to an app that shows that kind. */
class FileBrowserActivity : BaseAct() {
    override fun getLayoutId() = R.layout.activity_file_browser

    override fun initView() {
        val path = intent.getStringExtra("path").orEmpty()
        val file = File(path)
        findViewById<TextView>(R.id.tvTitle).text = file.name
        findViewById<TextView>(R.id.tv_size).text = if (file.exists()) Formatter.formatShortFileSize(this, file.length()) else ""
        findViewById<View>(R.id.tv_open).setOnClickListener {
            // A file not on this device (a tag message's, or one sent from elsewhere) is named by its web address.
            val uri = if (file.exists()) FileProvider.getUriForFile(this, "com.zalverio.conversation.fileprovider", file) else Uri.parse(path.toImageUrl())
            val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
            startActivity(Intent.createChooser(Intent(Intent.ACTION_VIEW).setDataAndType(uri, type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), null))
        }
    }
}
