// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (library not served): the base player with its controls
// (back, title, start/pause, full screen, lock) from layout video_layout_standard, over the view's own black
// background; subclasses may bring their own layout with the same ids.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.R;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class StandardGSYVideoPlayer extends GSYVideoPlayer {
    protected boolean mNeedLockFull;
    protected boolean mLockCurScreen;
    protected LockClickListener mLockClickListener;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        View start = findViewById(R.id.start);
        // In this stub, a click on a paused player calls startPlayLogic and opens the source
        // again; the library's start button resumes a paused video instead.
        if (start != null) start.setOnClickListener(v -> {
            if (mCurrentState == CURRENT_STATE_PLAYING) onVideoPause();
            else startPlayLogic();
        });
        View lock = findViewById(R.id.lock_screen);
        if (lock != null) lock.setOnClickListener(v -> {
            mLockCurScreen = !mLockCurScreen;
            v.setSelected(mLockCurScreen);
            if (mLockClickListener != null) mLockClickListener.onClick(v, mLockCurScreen);
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_layout_standard;
    }

    @Override
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        TextView t = findViewById(R.id.title);
        if (t != null) t.setText(title);
        return super.setUp(url, cacheWithPlay, title);
    }

    @Override
    protected void setStateAndUi(int state) {
        super.setStateAndUi(state);
        View start = findViewById(R.id.start);
        if (start != null) start.setSelected(state == CURRENT_STATE_PLAYING);
        View loading = findViewById(R.id.loading);
        if (loading != null) loading.setVisibility(state == CURRENT_STATE_PREPAREING ? VISIBLE : GONE);
        updateLock();
    }

    private void updateLock() {
        View lock = findViewById(R.id.lock_screen);
        if (lock != null) lock.setVisibility(mIfCurrentIsFullscreen && mNeedLockFull ? VISIBLE : GONE);
    }

    @Override
    public GSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        GSYVideoPlayer p = super.startWindowFullscreen(context, actionBar, statusBar);
        updateLock();
        return p;
    }

    @Override
    public void clearFullscreen() {
        super.clearFullscreen();
        updateLock();
    }

    public void setNeedLockFull(boolean needLockFull) {
        mNeedLockFull = needLockFull;
    }

    public void setLockClickListener(LockClickListener listener) {
        mLockClickListener = listener;
    }

    public View getFullscreenButton() {
        return findViewById(R.id.fullscreen);
    }

    public View getBackButton() {
        return findViewById(R.id.back);
    }
}
