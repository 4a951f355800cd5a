// Stand-in for the Kotlin Android Extensions synthetic views of layout_msg_file (the plugin is gone): findViewById getters.
package kotlinx.android.synthetic.main.layout_msg_file.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixnelin.moment.R
import com.ixnelin.moment.widget.SectorView

val View.ivFileTipLeft: View get() = findViewById(R.id.ivFileTipLeft)
val View.ivFileTipRight: View get() = findViewById(R.id.ivFileTipRight)
val View.tvFileName: TextView get() = findViewById(R.id.tvFileName)
val View.tvFileSize: TextView get() = findViewById(R.id.tvFileSize)
val View.sectorView: SectorView get() = findViewById(R.id.sectorView)
val View.ivFileIcon: ImageView get() = findViewById(R.id.ivFileIcon)
val View.llFileContent: LinearLayout get() = findViewById(R.id.llFileContent)
