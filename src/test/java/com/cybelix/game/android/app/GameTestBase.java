package com.cybelix.game.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.cybelix.game.client.payment.BuyInfo;
import com.cybelix.game.client.payment.PayOrderManager;
import com.cybelix.game.client.payment.PaymentNativeExports;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/** Starts the game as the launcher does and records what reaches the engine's native side. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameTestBase.Engine.class)
public abstract class GameTestBase {
    @Implements(PaymentNativeExports.class)
    public static class Engine {
        static final List<String> calls = new CopyOnWriteArrayList<String>();
        static volatile Bundle lastExtra;

        @Implementation
        protected static void onPayFinished(int provider, int result, Bundle extra) {
            lastExtra = extra;
            calls.add("pay " + provider + " " + result);
        }

        @Implementation
        protected static void onPaymentProviderSelected(int provider) {
            calls.add("selected " + provider);
        }
    }

    @Before
    public void resetState() throws Exception {
        Engine.calls.clear();
        setStatic(CommonSettings.class, "sInstance", null);
        setStatic(PaymentSetting.class, "sInstance", null);
        setStatic(PayOrderManager.class, "pendingVerify", null);
        PayOrderManager.mChinaMobelProviders = null;
        PayOrderManager.mChinaUniconProviders = null;
        PayOrderManager.mChinaTelcomProviders = null;
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static Object getStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** The loaded payment_settings.properties; a test may change it before starting the game. */
    static Properties settings() {
        return CommonSettings.getSharedInstance().mProperties;
    }

    static GameActivityBase startGame() {
        return Robolectric.buildActivity(GameActivityBase.class).setup().get();
    }

    static void setSim(String operator) {
        Context app = AppConfig.getInstance().getAppContext();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimOperator(operator);
    }

    /** Runs the main thread's delayed posts, then waits up to 2 s for the engine calls. */
    static List<String> engine(int count) throws InterruptedException {
        for (int i = 0; i < 200 && Engine.calls.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        Thread.sleep(50);
        return Engine.calls;
    }

    static BuyInfo buy(String orderId) {
        return new BuyInfo(orderId, 42, "KEY|APP|CODE7", "Gems", 1.5, 2);
    }
}
