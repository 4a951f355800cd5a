// Stand-in for the Kotlin Android Extensions synthetic views of layout_msg_audio (the plugin is gone): findViewById getters.
package kotlinx.android.synthetic.main.layout_msg_audio.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixnelin.moment.R
import com.ixnelin.moment.widget.VoiceWaveView

val View.iv_small_pic: ImageView get() = findViewById(R.id.iv_small_pic)
val View.o_audio: View get() = findViewById(R.id.o_audio)
val View.wave_rlt: VoiceWaveView get() = findViewById(R.id.wave_rlt)
val View.tvAudioTime: TextView get() = findViewById(R.id.tvAudioTime)
val View.ivTip: View get() = findViewById(R.id.ivTip)
val View.ivTip2: View get() = findViewById(R.id.ivTip2)
val View.ivHasRead: View get() = findViewById(R.id.ivHasRead)
