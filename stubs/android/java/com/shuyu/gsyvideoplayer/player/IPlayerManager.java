// Stand-in for GSYVideoPlayer's IPlayerManager (library not served): the engine behind a player. No decoding here:
// opening a stream only checks that its source answers.
package com.shuyu.gsyvideoplayer.player;

import java.io.IOException;
import java.util.Map;

public interface IPlayerManager {
    /** Opens [url] (blocking, off the main thread); throws when the source cannot be reached. */
    void open(String url, Map<String, String> headers) throws IOException;
}
