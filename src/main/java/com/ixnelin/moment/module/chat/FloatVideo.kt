/*
 * Plays a live stream in a floating window tagged "float_window_video". Tapping the player closes
 * that window and opens LiveActivity with the same anchor, match and sport.
 */
package com.ixnelin.moment.module.chat

import android.content.Context
import android.content.Intent
import com.ixnelin.moment.entity.live.TVUser
import com.ixnelin.moment.module.live.LiveActivity
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.yhao.floatwindow.FloatWindow

/** Keeps a live stream playing in a floating window (tag "float_window_video"); a tap reopens its live room. */
fun showFloatVideo(context: Context, tvUser: TVUser?, matchId: String?, sportType: String?) {
    val player = StandardGSYVideoPlayer(context)
    // A null tvUser leaves the stream URL null.
    player.setUp(tvUser?.url, false, "")
    player.setOnClickListener {
        // The window is closed by the same tag that build() gives it below.
        FloatWindow.destroy("float_window_video")
        // FLAG_ACTIVITY_NEW_TASK lets this start an activity from a context that need not be an
        // Activity.
        context.startActivity(Intent(context, LiveActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("data", tvUser).putExtra("", matchId).putExtra("type", sportType))
    }
    FloatWindow.with(context).setView(player).setTag("float_window_video").build()
    // Playback starts only after the window holds the player.
    player.startPlayLogic()
}
