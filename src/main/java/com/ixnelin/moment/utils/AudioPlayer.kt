/*
 * Plays voice messages one at a time. play releases any earlier player and marks the current
 * message as playing. Completion, an error or stop releases the player and clears that mark, so
 * setCurrentMsg must be called before play.
 */
package com.ixnelin.moment.utils

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import com.ixnelin.moment.entity.msg.MsgBean

/** Plays one voice message at a time; [onStateChanged] runs when playing starts or ends, to redraw the bubbles. */
class AudioPlayer(private val onStateChanged: () -> Unit = {}) {
    private var player: MediaPlayer? = null
    private var current: MsgBean? = null
    private var streamType = AudioManager.STREAM_MUSIC

    fun currentMsg(): MsgBean? = current

    fun setCurrentMsg(msg: MsgBean) {
        current = msg
    }

    fun play(path: String) {
        release()
        val msg = current
        player = MediaPlayer().apply {
            setAudioAttributes(attributes())
            setOnCompletionListener { stop() }
            setOnErrorListener { _, _, _ -> stop(); true }
            try {
                setDataSource(path)
                // Playback waits for the asynchronous prepare, but the message is already marked
                // as playing while it waits.
                setOnPreparedListener { it.start() }
                prepareAsync()
            } catch (e: Exception) {
                stop()
                // apply is inline, so this returns from play itself: a path that cannot be set
                // leaves the message unmarked and skips the second redraw.
                return
            }
        }
        msg?.isPlay = true
        onStateChanged()
    }

    fun stop() {
        release()
        current?.isPlay = false
        onStateChanged()
    }

    /** Earpiece (STREAM_VOICE_CALL) or speaker (STREAM_MUSIC); applies to the message being played too. */
    fun setStreamType(type: Int) {
        streamType = type
        player?.setAudioAttributes(attributes())
    }

    private fun attributes() = AudioAttributes.Builder().setLegacyStreamType(streamType).build()

    private fun release() {
        player?.release()
        player = null
    }
}
