/*
 * Reads the SIM operator code from the telephony service, using the context AppConfig holds, and
 * tests it against three fixed code lists. It also reads the app's label and sends a text message.
 * Each carrier check queries the telephony service again, so AppConfig's context must be set
 * before any of them runs.
 */
package com.cybelix.game.android.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.cybelix.game.android.utils.Log;

import java.util.Arrays;
import java.util.List;

/**
 * The SIM's carrier, the app's name and sending an SMS.
 */
public class AppUtils {
    private static final String TAG = "AppUtils";

    // MCC+MNC codes of the SIM operator for each carrier in China.
    private static final List<String> CHINA_MOBILE = Arrays.asList("46000", "46002", "46004", "46007", "46008");
    private static final List<String> CHINA_UNICOM = Arrays.asList("46001", "46006", "46009");
    private static final List<String> CHINA_TELECOM = Arrays.asList("46003", "46005", "46011");

    private static String getSimOperator() {
        Context context = AppConfig.getInstance().getAppContext();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service gives null, and these lists never contain null, so every
        // carrier check then answers false.
        return tm == null ? null : tm.getSimOperator();
    }

    public static boolean isChinaMobile() {
        return CHINA_MOBILE.contains(getSimOperator());
    }

    public static boolean isChinaUnicon() {
        return CHINA_UNICOM.contains(getSimOperator());
    }

    public static boolean isChinaTelcom() {
        return CHINA_TELECOM.contains(getSimOperator());
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // getApplicationLabel returns a CharSequence, so toString is needed to give plain label
        // text.
        return context.getPackageManager().getApplicationLabel(info).toString();
    }

    /**
     * Sends msg to number as one SMS. type tags the message in the log.
     */
    public static void sendSMS(Context context, int type, String number, String msg) {
        Log.d(TAG, "sendSMS type:%d to:%s", type, number);
        // From API 31 (VERSION_CODES.S) the manager comes from the context's system service;
        // earlier levels use the static default, which API 31 deprecates.
        SmsManager smsManager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? context.getSystemService(SmsManager.class) : SmsManager.getDefault();
        // The null service-center address uses the default one. No sent or delivery intents are
        // passed, so the outcome of sending is never reported back here.
        smsManager.sendTextMessage(number, null, msg, null, null);
    }
}
