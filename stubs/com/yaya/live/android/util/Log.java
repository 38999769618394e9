/*
 * Stand-in for the live-video SDK's log helper (the SDK is not part of this project): passes on to
 * android.util.Log.
 */
package com.yaya.live.android.util;

public class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
