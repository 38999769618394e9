/*
 * Loads one Properties set from the app's assets on first use and answers typed lookups from it.
 * Provider lists and the login and exit providers go through PaymentSetting, which turns names
 * into ids. The API version, notify app id and Dpay strings are read straight from the file. The
 * shared instance is built from AppConfig's context, so it must not be requested before the
 * application has stored that context.
 */
package com.cybelix.game.android.app;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * The game's payment settings, read from the asset payment_settings.properties through the app
 * context. Providers are written by name there; PaymentSetting maps names to ids.
 */
public class CommonSettings {
    public static final String SETTINGS_FILE = "payment_settings.properties";

    // A product id is "part|part|...", an order id "part:part:...".
    public static final Pattern PRODUCT_ID_SPLITTER = Pattern.compile("\\|");
    /**
     * The colon has no special meaning in a regex, so unlike the bar splitter it needs no
     * escaping.
     */
    public static final Pattern ORDER_ID_SPLITTER = Pattern.compile(":");

    private static CommonSettings sInstance;

    protected final Properties mProperties;

    /**
     * Creation is not synchronized. The asset is read once and the object is kept for the whole
     * process, so later edits to the file are not seen.
     */
    public static CommonSettings getSharedInstance() {
        if (sInstance == null) {
            sInstance = new CommonSettings(AppConfig.getInstance().getAppContext());
        }
        return sInstance;
    }

    protected CommonSettings(Context context) {
        mProperties = loadSettings(context);
    }

    protected Properties loadSettings(Context context) {
        Properties properties = new Properties();
        // Any failure, such as a missing asset, is printed and leaves the returned Properties
        // empty, so each getter then falls back to its default.
        try {
            InputStream in = context.getAssets().open(SETTINGS_FILE);
            try {
                // Reading through a UTF-8 Reader keeps non-ASCII values as written, instead of the
                // ISO-8859-1 decoding that Properties applies to a raw stream.
                properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } finally {
                // Closing in finally releases the asset stream even when parsing throws.
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return properties;
    }

    private int[] getProviders(String key) {
        return PaymentSetting.getSharedInstance().getProvidersByType(key);
    }

    public int[] getProvidersPayment() {
        return getProviders("PaymentProviders");
    }

    public int[] getAllProviders() {
        return getProviders("AllProviders");
    }

    public int[] getDpayProviders() {
        return getProviders("DpayProviders");
    }

    public int getProviderLogin() {
        // A missing key falls back to the name Provider_Not_Selected. The result is then the id
        // the file gives that name, or -1 when the file gives it none.
        return PaymentSetting.getSharedInstance().getProviderByName(
                mProperties.getProperty("ProviderLogin", "Provider_Not_Selected").trim());
    }

    public int getProviderExit() {
        return PaymentSetting.getSharedInstance().getProviderByName(
                mProperties.getProperty("ProviderExit", "Provider_Not_Selected").trim());
    }

    public int getPaymentAPIVersion() {
        // A missing key gives 0; a value that is not a whole number throws NumberFormatException
        // to the caller.
        return Integer.parseInt(mProperties.getProperty("PaymentAPIVersion", "0").trim());
    }

    public String getPaymentNotifyAppId() {
        return mProperties.getProperty("PaymentNotifyAppId", "").trim();
    }

    public String getPaymentMmbillingParams() {
        return mProperties.getProperty("PaymentMmbillingParams", "").trim();
    }

    /** Dpay's "DEVID|APPID|APPKEY". */
    public String getPaymentDpayParams() {
        return mProperties.getProperty("PaymentDpayParams", "").trim();
    }

    /** The Dpay server's base URL. */
    public String getPaymentDpayServer() {
        return mProperties.getProperty("PaymentDpayServer", "").trim();
    }
}
