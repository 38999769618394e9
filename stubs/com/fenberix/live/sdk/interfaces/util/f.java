/*
 * Stand-in for the live-video SDK's message helper (the SDK is not part of this project): short
 * messages to the user as Toasts.
 */
package com.fenberix.live.sdk.interfaces.util;

import android.content.Context;
import android.widget.Toast;

public class f {
    public static void a(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void b(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
