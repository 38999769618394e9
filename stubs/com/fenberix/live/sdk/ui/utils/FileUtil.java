/*
 * Stand-in for the live-video SDK's file helper under its UI names (the SDK is not part of this
 * project): the same helpers as interfaces.util.c.
 */
package com.fenberix.live.sdk.ui.utils;

import com.fenberix.live.sdk.interfaces.util.c;

public class FileUtil {
    public static String getNewFileNameByUrl(String url) {
        return c.a(url);
    }

    public static boolean deleteDownloadFile(String path) {
        return c.b(path);
    }
}
