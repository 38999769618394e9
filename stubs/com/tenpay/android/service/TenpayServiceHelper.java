/*
 * Stand-in for the Tenpay payment service's helper (a billing service). The service counts as
 * installed and answers every payment as not paid: statusCode "-1", info "cancelled".
 */
package com.tenpay.android.service;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

public class TenpayServiceHelper {

    public TenpayServiceHelper(Context context) {
    }

    public void setLogEnabled(boolean enabled) {
    }

    public boolean isTenpayServiceInstalled(int version) {
        return true;
    }

    /** Sends the answer, a JSON string, to the handler as message {@code what}. */
    public void pay(Map<String, String> payInfo, Handler handler, int what) {
        handler.obtainMessage(what, "{\"statusCode\":\"-1\",\"info\":\"cancelled\",\"result\":\"\"}").sendToTarget();
    }
}
