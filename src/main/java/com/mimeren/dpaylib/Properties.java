package com.mimeren.dpaylib;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Key/value settings read from a properties file among the app's assets.
 */
public class Properties {

    private final java.util.Properties mValues = new java.util.Properties();

    /**
     * Reads the asset; a missing or unreadable file leaves the settings empty.
     */
    public void loadAssets(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            mValues.load(new InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            Log.e(Dpay.TAG, "cannot read asset " + fileName, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                    // ignore exception
                }
            }
        }
    }

    public String getString(String key, String defaultValue) {
        return mValues.getProperty(key, defaultValue);
    }
}
