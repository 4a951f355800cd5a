// Stand-in for GSYVideoPlayer's Exo2 engine (gsyVideoPlayer-exo2, not served).
package tv.danmaku.ijk.media.exo2;

import com.shuyu.gsyvideoplayer.player.BasePlayerManager;

public class Exo2PlayerManager extends BasePlayerManager {
}
