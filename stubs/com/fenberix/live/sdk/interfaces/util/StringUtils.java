/*
 * Stand-in for the live-video SDK's string helper (the SDK is not part of this project).
 */
package com.fenberix.live.sdk.interfaces.util;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
