package com.mimeren.dpaylib.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mimeren.dpaylib.Dpay;
import com.mimeren.dpaylib.Order;
import com.mimeren.dpaylib.OrderState;
import com.mimeren.dpaylib.providers.Alipay;
import com.mimeren.dpaylib.providers.Tenpay;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * The pay page: a WebView in a full-screen dialog over the activity. Links under the Dpay server
 * URL that the page opens decide what happens:
 * <ul>
 * <li>{@code alipay/pay?info=<order info>} pays through Alipay secure pay,</li>
 * <li>{@code tenpay/pay?url=<token URL>} pays through Tenpay,</li>
 * <li>{@code end?state=<OrderState JSON>} ends the payment: the state goes to
 * {@link Dpay.Callback#onPayFinished} and the page closes.</li>
 * </ul>
 * Both payments report back by loading the server's {@code result} page or their
 * {@code alipay/fail} / {@code tenpay/fail} page, which lead to the end. Closing the page, by
 * the back key or at the end, reports {@link Dpay.Callback#onPayUIDismissed} with the order.
 * Call from the UI thread.
 */
public class ChildBrowser {

    private final Activity activity;
    private final Dpay.Callback callback;
    private final Order order;
    private Dialog dialog;
    private WebView webView;

    public ChildBrowser(Activity activity, Dpay.Callback callback, Order order) {
        this.activity = activity;
        this.callback = callback;
        this.order = order;
    }

    public void showWebPage(String url) {
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return openLink(url);
            }
        });
        dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(webView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                callback.onPayUIDismissed(order);
            }
        });
        dialog.show();
        webView.loadUrl(url);
    }

    /**
     * Loads a page in the pay page; safe from any thread.
     */
    public void loadUrl(final String url) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    /**
     * @return true when the link is the library's to handle, false to load it as a page
     */
    private boolean openLink(String url) {
        String server = Settings.getDpayServerUrl();
        if (url.startsWith(server + "alipay/pay?")) {
            new Alipay(activity, this).alipay(decode(queryValue(url, "info")));
            return true;
        }
        if (url.startsWith(server + "tenpay/pay?")) {
            // Tenpay decodes the URL itself.
            new Tenpay(activity, this).pay(queryValue(url, "url"));
            return true;
        }
        if (url.startsWith(server + "end?")) {
            OrderState state = null;
            try {
                state = new OrderState(decode(queryValue(url, "state")), order, null);
            } catch (Exception e) {
                Log.e(Dpay.TAG, "invalid order state in " + url, e);
            }
            callback.onPayFinished(state);
            dialog.dismiss();
            return true;
        }
        return false;
    }

    /**
     * The raw (still encoded) value of a query parameter, or "" when there is none.
     */
    private static String queryValue(String url, String name) {
        int query = url.indexOf('?');
        for (String pair : url.substring(query + 1).split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
