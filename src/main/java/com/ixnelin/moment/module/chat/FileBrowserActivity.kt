package com.ixnelin.moment.module.chat

import android.content.Intent
import android.text.format.Formatter
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.TextView
import androidx.core.content.FileProvider
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import java.io.File

/** A file on the device ("path" extra): its name and size, and "open" hands it to an app that shows that kind. */
class FileBrowserActivity : BaseAct() {
    override fun getLayoutId() = R.layout.activity_file_browser

    override fun initView() {
        val file = File(intent.getStringExtra("path").orEmpty())
        findViewById<TextView>(R.id.tvTitle).text = file.name
        findViewById<TextView>(R.id.tv_size).text = Formatter.formatShortFileSize(this, file.length())
        findViewById<View>(R.id.tv_open).setOnClickListener {
            val uri = FileProvider.getUriForFile(this, "com.zalverio.conversation.fileprovider", file)
            val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
            startActivity(Intent.createChooser(Intent(Intent.ACTION_VIEW).setDataAndType(uri, type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), null))
        }
    }
}
