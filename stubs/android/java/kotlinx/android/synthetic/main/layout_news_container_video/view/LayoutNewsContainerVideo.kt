// Stand-in for the Kotlin synthetic views of layout_news_container_video (the compiler plugin is gone): findViewById getters.
package kotlinx.android.synthetic.main.layout_news_container_video.view

import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.ixnelin.moment.R

val View.behind_content_gs: ViewPager2 get() = findViewById(R.id.behind_content_gs)
val View.like_ll: View get() = findViewById(R.id.like_ll)
val View.tv_like: TextView get() = findViewById(R.id.tv_like)
val View.tv_comment: TextView get() = findViewById(R.id.tv_comment)
