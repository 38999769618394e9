/*
 * Stand-in for the China Mobile MM billing SDK (outside code). It charges nothing: once init has
 * been called, an order is answered on the main thread with the cancelled code (before init, with
 * the not-initialised failure) and a query with "not bought", so no order is ever paid here.
 */
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A lazily made singleton: init sets the flag that order reads, and every answer is posted to the
 * main thread. The app ID and key, pay code, count and trade ID are stored or taken but never
 * read, unlike the real SDK, which bills with them.
 */
public class Purchase {
    private static final String PAID = "1030000";
    private static final String CANCELLED = "1030008";
    private static final String BOUGHT = "1050000";
    private static final String NOT_BOUGHT = "1050001";
    private static final String INIT_DONE = "1010000";
    private static final String NOT_INITIALISED = "1010001";

    private static Purchase sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAppId;
    private String mAppKey;
    private boolean mInitialised;

    public static Purchase getInstance() {
        if (sInstance == null) {
            sInstance = new Purchase();
        }
        return sInstance;
    }

    public static String getReason(String code) {
        if (PAID.equals(code)) {
            return "paid";
        } else if (CANCELLED.equals(code)) {
            return "cancelled";
        } else if (BOUGHT.equals(code)) {
            return "bought";
        } else if (NOT_BOUGHT.equals(code)) {
            return "not bought";
        } else if (INIT_DONE.equals(code)) {
            return "initialised";
        } else if (NOT_INITIALISED.equals(code)) {
            return "not initialised";
        }
        return "failed (" + code + ")";
    }

    public void setAppInfo(String appId, String appKey) {
        mAppId = appId;
        mAppKey = appKey;
    }

    public void init(Context context, final OnPurchaseListener listener) {
        mInitialised = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitFinish(INIT_DONE);
            }
        });
    }

    public void order(Context context, String payCode, int count, String tradeId, boolean flag,
            final OnPurchaseListener listener) {
        final String code = mInitialised ? CANCELLED : NOT_INITIALISED;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingFinish(code, null);
            }
        });
    }

    public void query(Context context, String payCode, final OnPurchaseListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryFinish(NOT_BOUGHT, null);
            }
        });
    }

    public void clearCache(Context context) {
    }
}
