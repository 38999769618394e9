/*
 * Stand-in for the live-video SDK's download thread (the SDK is not part of this project): fetches
 * a URL into a file with HttpURLConnection and reports the outcome to the listener on this thread.
 * ui.download.FileDownloadThread is the same thread under the SDK's other name.
 */
package com.fenberix.live.sdk.interfaces.logic.a;

import com.fenberix.live.sdk.interfaces.logic.b.b;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class a_2 extends Thread {
    private final String url;
    private final String file;
    private final b listener;
    private final int position;

    public a_2(String id, String url, String file, b listener, int position) {
        this.url = url;
        this.file = file;
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void run() {
        int eventType = 0;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                File target = new File(file);
                File dir = target.getParentFile();
                if (dir != null) {
                    dir.mkdirs();
                }
                long length = conn.getContentLengthLong();
                long written = 0;
                try (InputStream in = conn.getInputStream();
                        OutputStream out = new FileOutputStream(target)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        written += n;
                    }
                }
                // A body shorter than announced is a broken download.
                eventType = (length < 0 || written == length) ? 1 : 0;
            }
        } catch (IOException e) {
            eventType = 0;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (listener != null) {
            listener.onDownloadFinished(eventType, url, file, position);
        }
    }
}
