/*
 * Starts the game once with the default settings and prints its view tree and the provider ids its
 * setup registered. It then checks the GL view's parent layout, the id list, the app id and key
 * fields of the Purchase singleton, and that onApplicationCreate was logged.
 */
package com.cybelix.game.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cybelix.game.client.payment.PaymentJavaExports;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import mm.purchasesdk.Purchase;

/** Starts the game and prints its screen and the payment providers its setup registered. */
public class GameStartTest extends GameTestBase {
    @Test
    public void startsTheGame() throws Exception {
        GameActivityBase game = startGame();

        System.out.println("Screen of " + game.getClass().getName() + ":");
        print(game.getWindow().getDecorView(), "  ");
        SparseArray<?> registered = (SparseArray<?>) getStatic(PaymentJavaExports.class, "paymentListener");
        System.out.println("Payment providers registered:");
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < registered.size(); i++) {
            int id = registered.keyAt(i);
            // Every id is followed by a space, so the expected string ends in one.
            ids.append(id).append(' ');
            System.out.println("  " + id + " " + PaymentSetting.getSharedInstance().getProviderName(id)
                    + " -> " + ((Class<?>) registered.valueAt(i)).getName());
        }

        assertTrue(game.mGLSurfaceView.getParent() instanceof RelativeLayout);
        assertEquals("20 22 24 100 101 102 103 104 105 106 107 ", ids.toString());
        assertEquals("300008000000", field(Purchase.getInstance(), "mAppId"));
        assertEquals("0123456789ABCDEF0123456789ABCDEF", field(Purchase.getInstance(), "mAppKey"));
        // ShadowLog keeps the app's log calls, so this finds the onApplicationCreate entry under
        // the PaymentJavaExports tag.
        assertTrue(ShadowLog.getLogsForTag("PaymentJavaExports").stream()
                .anyMatch(l -> l.msg.equals("onApplicationCreate")));
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, so a field declared in a
        // superclass throws NoSuchFieldException.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void print(View view, String indent) {
        // Prints depth first, adding two spaces of indent per level, with each view's width and
        // height.
        System.out.println(indent + view.getClass().getSimpleName()
                + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
