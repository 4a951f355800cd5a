// Stand-in for GSYVideoPlayer's IjkPlayerManager (library not served): the default engine.
package com.shuyu.gsyvideoplayer.player;

public class IjkPlayerManager extends BasePlayerManager {
}
