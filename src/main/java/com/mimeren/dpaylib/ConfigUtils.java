/*
 * Loads dpay_channel.properties from assets once into a shared instance and reads string settings
 * from it, each with a default.
 */
package com.mimeren.dpaylib;

import android.content.Context;

public class ConfigUtils {
    
    protected final Properties mProperties;
    private static ConfigUtils sInstance;

    @SuppressWarnings("unchecked")
    public static <T extends ConfigUtils> T getSharedInstance(Context context) {
        // The instance is created on the first call, so only that call's Context is used to load
        // the file.
        if (sInstance == null) {
            sInstance = new ConfigUtils(context);
        }
        return (T) sInstance;
    }

    protected Properties loadSettings(Context context) {
        Properties properties = new Properties();
        properties.loadAssets(context, "dpay_channel.properties");

        return properties;
    }

    protected ConfigUtils(Context context) {
        mProperties = loadSettings(context);

    }
    public String getDpayChannels() {
        return mProperties.getString("dpay_channels", "");
    }

    /**
     * Returns the raw string, "1" when the key is absent.
     */
    public String isNeedUpmPay() {
        return mProperties.getString("need_upmpay", "1");
        
    }
}
