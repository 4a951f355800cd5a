// Stand-in for GSYVideoPlayer's PlayerFactory (library not served): which engine class new players use.
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {
    private static Class<? extends IPlayerManager> playManager;

    public static void setPlayManager(Class<? extends IPlayerManager> cls) {
        playManager = cls;
    }

    public static IPlayerManager getPlayManager() {
        if (playManager == null) playManager = IjkPlayerManager.class;
        try {
            return playManager.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
