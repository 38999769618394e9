/*
 * Stand-in for the live-video SDK's screen-size helper (the SDK is not part of this project).
 */
package com.fenberix.live.sdk.interfaces.util;

import android.content.Context;

public class a_2 {
    /** dp to pixels on this screen. */
    public static int a(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
