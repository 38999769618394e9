/*
 * Stand-in for the live-video SDK's download listener (the SDK is not part of this project).
 * ui.listener.OnDownloadListener is the same listener under the SDK's other name.
 */
package com.fenberix.live.sdk.interfaces.logic.b;

public interface b {
    void onDownloadProgress(String resourceId, int position, int length, int percent);

    /** eventType 1: the file was saved; any other value: the download failed. */
    void onDownloadFinished(int eventType, String url, String file, int position);
}
