// Stand-in for GSYVideoPlayer's GSYVideoManager (library not served): one player plays at a time; starting another
// resets the previous one. Tracks the full-screen player for the back key.
package com.shuyu.gsyvideoplayer;

import android.content.Context;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class GSYVideoManager {
    private static GSYVideoManager sInstance;
    private GSYVideoPlayer player;
    private GSYVideoPlayer fullPlayer;

    public static synchronized GSYVideoManager instance() {
        if (sInstance == null) sInstance = new GSYVideoManager();
        return sInstance;
    }

    /** Called by a player starting to play. */
    public void setPlayer(GSYVideoPlayer p) {
        if (player != null && player != p) player.onVideoReset();
        player = p;
    }

    /** Called by a player entering (p) or leaving (null) full screen. */
    public void setFullPlayer(GSYVideoPlayer p) {
        fullPlayer = p;
    }

    public String getPlayTag() {
        return player == null ? "" : player.getPlayTag();
    }

    public boolean isPlaying() {
        return player != null && player.getCurrentState() == GSYVideoPlayer.CURRENT_STATE_PLAYING;
    }

    public void releaseMediaPlayer() {
        GSYVideoPlayer p = player;
        player = null;
        if (p != null) p.onVideoReset();
    }

    public static void onPause() {
        if (instance().player != null) instance().player.onVideoPause();
    }

    public static void releaseAllVideos() {
        instance().releaseMediaPlayer();
    }

    /** Leaves full screen if a player is in it; true when it did (the back key is then consumed). */
    public static boolean backFromWindowFull(Context context) {
        GSYVideoPlayer p = instance().fullPlayer;
        if (p == null || !p.isIfCurrentIsFullscreen()) return false;
        p.clearFullscreen();
        return true;
    }
}
