// Stand-in for GSYVideoPlayer's BasePlayerManager (library not served): http(s) sources must answer below 400,
// local files must exist; other schemes (rtmp ...) cannot be opened here.
package com.shuyu.gsyvideoplayer.player;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public abstract class BasePlayerManager implements IPlayerManager {
    @Override
    public void open(String url, Map<String, String> headers) throws IOException {
        // This stub only checks that the source answers (HTTP status below 400, or an existing
        // file); the library's engines open and decode the stream.
        if (url == null || url.isEmpty()) throw new IOException("no url");
        if (url.startsWith("http://") || url.startsWith("https://")) {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            if (headers != null) for (Map.Entry<String, String> h : headers.entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
            try {
                if (c.getResponseCode() >= 400) throw new IOException("HTTP " + c.getResponseCode());
            } finally {
                c.disconnect();
            }
        } else if (!new File(url.startsWith("file://") ? url.substring(7) : url).isFile()) {
            throw new IOException("cannot open " + url);
        }
    }
}
