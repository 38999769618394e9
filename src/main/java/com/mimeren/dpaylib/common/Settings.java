package com.mimeren.dpaylib.common;

/**
 * Where the Dpay server is, and whether the library logs its details.
 */
public class Settings {

    // The default is the stand-in server's default port on this machine.
    private static String sDpayServerUrl = "http://127.0.0.1:18080/";
    private static boolean sDebugMode = false;

    /**
     * @param dpayServer the server's base URL, e.g. "http://127.0.0.1:18080"; a '/' is added
     *                   when it has none, since paths are appended to it.
     */
    public static void setDpayServer(String dpayServer) {
        sDpayServerUrl = dpayServer.endsWith("/") ? dpayServer : dpayServer + "/";
    }

    public static String getDpayServerUrl() {
        return sDpayServerUrl;
    }

    public static void setDebugMode(boolean isDebug) {
        sDebugMode = isDebug;
    }

    public static boolean isDebugMode() {
        return sDebugMode;
    }
}
