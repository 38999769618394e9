package com.mimeren.browser.util;

import java.io.UnsupportedEncodingException;

public class StringUtil {

    /**
     * The string's UTF-8 bytes, or its bytes in the platform's charset where UTF-8 is missing.
     */
    public static byte[] getUtf8OrDefaultBytes(String str) {
        try {
            return str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str.getBytes();
        }
    }
}
