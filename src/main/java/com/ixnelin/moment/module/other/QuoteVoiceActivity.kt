/*
 * Plays or stops one voice message on tap, using voice.isPlay to choose the action. The lambda
 * given to AudioPlayer copies voice.isPlay onto the title's selected state, and playback is
 * stopped when the screen is destroyed.
 */
package com.ixnelin.moment.module.other

import android.widget.TextView
import com.ixnelin.moment.R
import com.ixnelin.moment.core.BaseAct
import com.ixnelin.moment.entity.msg.MsgBean
import com.ixnelin.moment.module.chat.resolveAudioPath
import com.ixnelin.moment.utils.AudioPlayer

/** A voice message ("path", "length" extras): its length; a tap plays it on the AudioPlayer, a second tap stops it. */
class QuoteVoiceActivity : BaseAct() {
    val voice = MsgBean()
    val audioPlayer = AudioPlayer { findViewById<TextView>(R.id.tvTitle).isSelected = voice.isPlay }

    override fun getLayoutId() = R.layout.activity_plain

    override fun initView() {
        val title = findViewById<TextView>(R.id.tvTitle)
        // For example, a length of "12" gives the label, a space and 12". A missing extra leaves
        // only the closing quote.
        title.text = "${getString(R.string.communication_record_audio)} ${intent.getStringExtra("length").orEmpty()}\""
        title.setOnClickListener {
            if (voice.isPlay) audioPlayer.stop() else {
                // Hands the player the voice message before playback starts.
                audioPlayer.setCurrentMsg(voice)
                audioPlayer.play(resolveAudioPath(intent.getStringExtra("path").orEmpty()))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops playback that may still be running when the screen closes.
        audioPlayer.stop()
    }
}
