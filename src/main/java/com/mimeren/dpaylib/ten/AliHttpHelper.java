package com.mimeren.dpaylib.ten;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.mimeren.dpaylib.providers.AliWallet;

import java.io.UnsupportedEncodingException;

/**
 * Fetches the Alipay wallet's order string from the Dpay server and pays it with AliWallet.
 */
public class AliHttpHelper {

    /**
     * @param url the pay URL; for a channel list with alipay the server answers the order string
     */
    public static void DpayAliWalletHttpGet(final String url, final Activity activity) {
        new Thread(new Runnable() {
            public void run() {
                Bundle data = new HttpUtil(activity).doGet(url);
                byte[] body = data.getByteArray("http_body");
                String order = null;
                if (data.getInt("http_status") == 200 && body != null && body.length > 0) {
                    try {
                        order = new String(body, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        Log.e("dpay", "cannot read the order", e);
                    }
                }
                final String orderInfo = order;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (orderInfo == null) {
                            Toast.makeText(activity, "获取订单失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Made on the UI thread: AliWallet's handler belongs to the main looper.
                        new AliWallet(activity);
                        AliWallet.pay(orderInfo);
                    }
                });
            }
        }).start();
    }
}
