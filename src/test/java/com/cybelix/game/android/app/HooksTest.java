/*
 * Checks that the lifecycle, login, community, tracking, token and extension hooks of the payment
 * exports reach a provider class named in the settings. Every hook key of provider Test_Hooks, id
 * 50, points at Recorder, whose static methods append to hooks. The test then drives the activity
 * and the exports and compares the recorded order.
 */
package com.cybelix.game.android.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.cybelix.game.client.payment.PaymentJavaExports;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HooksTest extends GameTestBase {
    /**
     * Static, as every Recorder hook is static. The test clears it right before building the
     * activity.
     */
    static final List<String> hooks = new ArrayList<String>();

    /** A provider class with every hook, as a plug-in named in the settings would have. */
    public static class Recorder {
        public static void onSDKInit(int provider, Activity a) { hooks.add("init " + provider); }
        public static void onCreate(Application app) { hooks.add("appCreate"); }
        public static void onResume(Activity a) { hooks.add("resume"); }
        public static void onPause(Activity a) { hooks.add("pause"); }
        public static void onDestroy(Activity a) { hooks.add("destroy"); }
        public static void onSDKPaymentCommunity(int p, int type, String data, Activity a) { hooks.add("community " + data); }
        public static void onSDKLoginCommunity(int p, int type, String data, Activity a) { hooks.add("loginCommunity"); }
        public static void trackEventForSDK(int event) { hooks.add("track " + event); }
        public static void onSDKLogin(int provider, Activity a) { hooks.add("login " + provider); }
        public static String readTokenFromFile() { return "token"; }
        public static String getExtendStr() { return "abc"; }
    }

    @Test
    public void hooksReachTheNamedClassesAndSkipOnesWithout() {
        // getName gives the binary name with '$', the form under which a nested class can be found
        // by name.
        String recorder = Recorder.class.getName();
        settings().setProperty("Provider.Test_Hooks", "50");
        for (String key : new String[] {"InitClass", "LoginClass", "PaymentClass", "OnResumeClass",
                "OnPauseClass", "OnDestroyClass", "ExtendStrClass"}) {
            settings().setProperty("Test_Hooks." + key, recorder);
        }
        // PayOrder_MMBilling gets a pause hook of its own class; the expected list holds one
        // pause, Recorder's.
        settings().setProperty("PayOrder_MMBilling.OnPauseClass", "com.cybelix.game.client.payment.provider.MMBillingPaySDK");
        settings().setProperty("PaymentProviders", "PayOrder_MMBilling,Test_Hooks");
        settings().setProperty("AllProviders", "PayOrder_MMBilling,Test_Hooks");
        settings().setProperty("ProviderLogin", "Test_Hooks");
        hooks.clear();

        ActivityController<GameActivityBase> game = Robolectric.buildActivity(GameActivityBase.class).setup();
        PaymentJavaExports.onApplicationCreate(RuntimeEnvironment.getApplication());
        PaymentJavaExports.onPlatformCommunity(50, 1, "x");
        PaymentJavaExports.trackEventForSDK(50, 3);
        PaymentJavaExports.onPlatformLogin(50);
        assertEquals("token", PaymentJavaExports.readTokenFromFile());
        assertEquals("abc|#ver:1", PaymentJavaExports.getPaymentExtendStr(50));
        game.pause().stop().destroy();

        // init 50 and resume come from setup. The single onPlatformCommunity call is expected to
        // yield both community x and loginCommunity, and pause and destroy come from the
        // controller.
        assertEquals(Arrays.asList("init 50", "resume", "appCreate", "community x", "loginCommunity",
                "track 3", "login 50", "pause", "destroy"), hooks);
    }
}
