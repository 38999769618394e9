/*
 * Stand-in for the China Mobile MM billing SDK (outside code). It charges nothing: an order is
 * answered on the main thread with the cancelled code and a query with "not bought", so no
 * order is ever paid here.
 */
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Purchase {
    private static final String PAID = "1030000";
    private static final String CANCELLED = "1030008";
    private static final String BOUGHT = "1050000";
    private static final String NOT_BOUGHT = "1050001";

    private static Purchase sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAppId;
    private String mAppKey;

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
        }
        return "failed (" + code + ")";
    }

    public void setAppInfo(String appId, String appKey) {
        mAppId = appId;
        mAppKey = appKey;
    }

    public void order(Context context, String payCode, int count, String tradeId, boolean flag,
            final OnPurchaseListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingFinish(CANCELLED, null);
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
