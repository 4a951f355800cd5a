// Stand-in for the kotlinx.android.synthetic properties of layout activity_user_qr_code (the plugin is gone).
package kotlinx.android.synthetic.main.activity_user_qr_code

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixnelin.moment.R
import com.ixnelin.moment.widget.MultipleLayout

/**
 * Each read calls findViewById again, whereas the plugin's properties cached the views they had
 * found.
 */
val Activity.tv_account: TextView get() = findViewById(R.id.tv_account)
val Activity.tv_nickname: TextView get() = findViewById(R.id.tv_nickname)
val Activity.iv_back: View get() = findViewById(R.id.iv_back)
val Activity.ll_save: View get() = findViewById(R.id.ll_save)
val Activity.multipleLayout: MultipleLayout get() = findViewById(R.id.multipleLayout)
val Activity.iv_qr: ImageView get() = findViewById(R.id.iv_qr)
