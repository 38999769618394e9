/*
 * Builds a full-screen RelativeLayout around the engine's GL surface, records itself as the static
 * current activity, and then starts payment and live-video setup. Lifecycle events go to
 * PaymentJavaExports and LiveVideoHelper: after the superclass on resume, and before it on pause
 * and destroy. Activity results go by reflection to the classes registered with
 * addActivityResultListener, stopping at the first one that returns true.
 */
package com.cybelix.game.android.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cybelix.game.client.livevideo.LiveVideoHelper;
import com.cybelix.game.client.payment.PayOrderManager;
import com.cybelix.game.client.payment.PaymentJavaExports;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The game's activity: holds the engine's GL surface inside a RelativeLayout, starts the payment
 * setup and hands its lifecycle and activity results to the payment and live-video bridges.
 */
public class GameActivityBase extends Activity {
    /**
     * Assigned in onCreate and not cleared in onDestroy, so getInstance keeps returning the last
     * created activity.
     */
    private static GameActivityBase sInstance = null;
    /**
     * Static, so registrations outlive any one activity and also apply to activities created
     * later.
     */
    private static final List<Class<?>> sActivityResultListeners = new ArrayList<Class<?>>();

    public Cocos2dxGLSurfaceView mGLSurfaceView;

    public static GameActivityBase getInstance() {
        return sInstance;
    }

    /**
     * The class must have a public static boolean onActivityResult(int, int, Intent). Listeners
     * are asked in the order they were added until one claims the result.
     */
    public static void addActivityResultListener(Class<?> listener) {
        // Class objects compare by identity, so registering a class twice keeps a single entry at
        // its first position.
        if (!sActivityResultListeners.contains(listener)) {
            sActivityResultListeners.add(listener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;

        RelativeLayout layout = new RelativeLayout(this);
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        layout.addView(mGLSurfaceView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(layout);

        // Runs on every onCreate, so a recreated activity sets up payment again.
        PayOrderManager.configPaymentSetup();
        LiveVideoHelper.onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PaymentJavaExports.onResume();
        LiveVideoHelper.onResume();
    }

    @Override
    protected void onPause() {
        // The bridges pause before super.onPause runs, the reverse of onResume, where super runs
        // first.
        PaymentJavaExports.onPause();
        LiveVideoHelper.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        PaymentJavaExports.onDestroy();
        LiveVideoHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Class<?> listener : sActivityResultListeners) {
            try {
                // getMethod finds only public methods, inherited ones included. A class without
                // the exact (int, int, Intent) signature throws NoSuchMethodException, which the
                // catch prints before the loop moves on to the next listener.
                Method method = listener.getMethod("onActivityResult", int.class, int.class, Intent.class);
                // A null target works only because the method is static. A false, null or
                // non-Boolean return lets the next listener try; with listeners A then B, B is
                // never called if A returns true.
                if (Boolean.TRUE.equals(method.invoke(null, requestCode, resultCode, data))) {
                    return;
                }
            } catch (Exception e) {
                // A listener that throws is treated like one that declined the result.
                e.printStackTrace();
            }
        }
    }
}
