/*
 * Stand-in for the live-video SDK's storage settings (the SDK is not part of this project): i() is
 * the SDK's folder on external storage, where it keeps downloaded icons and photos.
 */
package com.fenberix.live.sdk.interfaces.a;

import android.os.Environment;

import java.io.File;

public class c {
    private static final c INSTANCE = new c();

    public static c b() {
        return INSTANCE;
    }

    public String i() {
        return new File(Environment.getExternalStorageDirectory(), "livesdk").getAbsolutePath();
    }
}
