/*
 * Thin static wrappers over android.util.Log. One debug overload uses the fixed tag Game, the
 * others take the caller's tag, and one formats its message with String.format first.
 */
package com.cybelix.game.android.utils;

/**
 * The game's log: android.util.Log with a default tag and format arguments.
 */
public class Log {
    private static final String TAG = "Game";

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void d(String tag, String format, Object... args) {
        // The string is formatted even when debug output is filtered out. A format that does not
        // fit args throws an IllegalFormatException.
        android.util.Log.d(tag, String.format(format, args));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
