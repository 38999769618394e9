/*
 * Stand-in for the live-video SDK's download thread under its UI name (the SDK is not part of this
 * project): the same thread as interfaces.logic.a.a_2.
 */
package com.fenberix.live.sdk.ui.download;

import com.fenberix.live.sdk.interfaces.logic.a.a_2;
import com.fenberix.live.sdk.ui.listener.OnDownloadListener;

public class FileDownloadThread extends a_2 {
    public FileDownloadThread(String id, String url, String file, OnDownloadListener listener, int position) {
        super(id, url, file, listener, position);
    }
}
