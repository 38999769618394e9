/*
 * Stand-in for the analytics SDK's event tracker (outside code). It sends nothing; it writes
 * each event to the log.
 */
package com.belugaboost.wrapper;

import android.util.Log;

public class BelugaTracker {
    public static void trackEvent(String category, String action, String label, int value) {
        Log.d("BelugaTracker", category + "/" + action + "/" + label + "/" + value);
    }
}
