package com.mimeren.dpaylib.ali;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;

/**
 * Hands an order to the Alipay service and sends its answer to a handler.
 */
public class MobileSecurePayer {

    /**
     * Pays on a thread of its own, since the service blocks until the user is done, and sends the
     * answer string to the handler as message {@code what}.
     *
     * @return true when the payment was started
     */
    public boolean pay(final String orderInfo, final Handler callback, final int what,
            final Activity activity) {
        new Thread(new Runnable() {
            public void run() {
                String result = new PayTask(activity).pay(orderInfo);
                callback.sendMessage(callback.obtainMessage(what, result));
            }
        }).start();
        return true;
    }
}
