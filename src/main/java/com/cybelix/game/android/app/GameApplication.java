package com.cybelix.game.android.app;

import android.app.Application;

import com.cybelix.game.client.payment.PaymentJavaExports;

/**
 * The app's Application: keeps the app context for the settings and runs the payment providers'
 * application hooks.
 */
public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.getInstance().setAppContext(this);
        PaymentJavaExports.onApplicationCreate(this);
    }
}
