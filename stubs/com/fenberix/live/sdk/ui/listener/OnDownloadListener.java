/*
 * Stand-in for the live-video SDK's download listener under its UI name (the SDK is not part of
 * this project): the same listener as interfaces.logic.b.b.
 */
package com.fenberix.live.sdk.ui.listener;

import com.fenberix.live.sdk.interfaces.logic.b.b;

public interface OnDownloadListener extends b {
}
