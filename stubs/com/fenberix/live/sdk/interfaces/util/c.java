/*
 * Stand-in for the live-video SDK's file helper (the SDK is not part of this project).
 * ui.utils.FileUtil gives the same helpers under the SDK's other names.
 */
package com.fenberix.live.sdk.interfaces.util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class c {
    /** A file name for the URL: its MD5 in hex, or "" for no URL. */
    public static String a(String url) {
        if (url == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte d : digest) {
                sb.append(String.format("%02x", d & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Deletes the file. */
    public static boolean b(String file) {
        return file != null && new File(file).delete();
    }

    public static boolean d(String path) {
        return path != null && new File(path).exists();
    }

    /** The extension of the file's name without the dot, or "" when it has none. */
    public static String e(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
