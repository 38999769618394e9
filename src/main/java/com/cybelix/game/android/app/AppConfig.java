/*
 * Keeps one process-wide application context for other classes to fetch through the shared
 * instance. getAppContext returns null until setAppContext has been called.
 */
package com.cybelix.game.android.app;

import android.content.Context;

/**
 * Holds the application context, set once by GameApplication.
 */
public class AppConfig {
    private static final AppConfig sInstance = new AppConfig();
    private Context mAppContext;

    public static AppConfig getInstance() {
        return sInstance;
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public void setAppContext(Context context) {
        // Stores the application context, not the one passed in, so passing an activity does not
        // keep that activity held by this static instance.
        mAppContext = context.getApplicationContext();
    }
}
