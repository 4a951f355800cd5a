// Stand-in for GSYVideoPlayer's GSYVideoOptionBuilder (library not served): collects a player's options and applies
// them in build(). The gesture, rotation, animation and sound options are taken and have no effect here.
package com.shuyu.gsyvideoplayer.builder;

import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.Map;

public class GSYVideoOptionBuilder {
    private String url;
    private String title;
    private boolean cacheWithPlay;
    private boolean needLockFull;
    private Map<String, String> headers;
    private VideoAllCallBack callBack;
    private LockClickListener lockClickListener;

    public GSYVideoOptionBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public GSYVideoOptionBuilder setVideoTitle(String title) {
        this.title = title;
        return this;
    }

    public GSYVideoOptionBuilder setCacheWithPlay(boolean cacheWithPlay) {
        this.cacheWithPlay = cacheWithPlay;
        return this;
    }

    public GSYVideoOptionBuilder setNeedLockFull(boolean needLockFull) {
        this.needLockFull = needLockFull;
        return this;
    }

    public GSYVideoOptionBuilder setMapHeadData(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public GSYVideoOptionBuilder setVideoAllCallBack(VideoAllCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public GSYVideoOptionBuilder setLockClickListener(LockClickListener listener) {
        this.lockClickListener = listener;
        return this;
    }

    /**
     * Each of these setters returns the builder and drops its value in this stub, so build() never
     * applies it; in the GSYVideoPlayer library the builder keeps these options and build() sets
     * them on the player.
     */
    public GSYVideoOptionBuilder setRotateViewAuto(boolean v) {
        return this;
    }

    public GSYVideoOptionBuilder setLockLand(boolean v) {
        return this;
    }

    public GSYVideoOptionBuilder setAutoFullWithSize(boolean v) {
        return this;
    }

    public GSYVideoOptionBuilder setShowFullAnimation(boolean v) {
        return this;
    }

    public GSYVideoOptionBuilder setIsTouchWiget(boolean v) {
        return this;
    }

    public GSYVideoOptionBuilder setIsTouchWigetFull(boolean v) {
        return this;
    }

    public GSYVideoOptionBuilder setSoundTouch(boolean v) {
        return this;
    }

    public GSYVideoOptionBuilder setHideKey(boolean v) {
        return this;
    }

    public GSYVideoOptionBuilder setStartAfterPrepared(boolean v) {
        return this;
    }

    public void build(StandardGSYVideoPlayer player) {
        player.setUp(url, cacheWithPlay, title);
        player.setMapHeadData(headers);
        player.setVideoAllCallBack(callBack);
        player.setNeedLockFull(needLockFull);
        player.setLockClickListener(lockClickListener);
    }
}
