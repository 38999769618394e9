/*
 * Starts a payment through the UnionPay assistant with a transaction number taken from the order
 * id. It then maps the result string that the pay activity returns to the game's pay-finished
 * callback and a tracker event. A new UpmpPaySDK starts the payment from its constructor. The
 * static onActivityResult, which the host activity must forward, handles the outcome.
 */
package com.cybelix.game.client.payment.provider;

import android.app.Activity;
import android.content.Intent;

import com.belugaboost.wrapper.BelugaTracker;
import com.cybelix.game.android.app.CommonSettings;
import com.cybelix.game.android.app.PaymentSetting;
import com.cybelix.game.android.utils.Log;
import com.cybelix.game.client.payment.BuyInfo;
import com.cybelix.game.client.payment.PayOrderManager;
import com.cybelix.game.client.payment.PaymentNativeExports;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

public class UpmpPaySDK {
    private final static String TAG = UpmpPaySDK.class.getSimpleName();
    
    private final Activity context;
    private final BuyInfo buyItem;

    public static void onSDKPayment(Activity activity, int provider,
        BuyInfo item) {
      new UpmpPaySDK(activity, item);
    }
    
    public UpmpPaySDK(Activity activity, BuyInfo item) {
      context = activity;
      buyItem = item;
      
      doSDKPay();
    }
    
    private void doSDKPay() {
      String orderIdArray[] = CommonSettings.ORDER_ID_SPLITTER .split(buyItem.getOrderId());
      // Uses the second part of the order id, unlike the other providers. The order id must
      // therefore contain the splitter, or this throws ArrayIndexOutOfBoundsException.
      String orderId = orderIdArray[1];
      BelugaTracker.trackEvent("payment",
          "payment_get_orderid",
          orderId, 1000);
      
      UPPayAssistEx.startPayByJAR(context, PayActivity.class, null, null, orderId, "00");
    }
    
    /**
     * With no data nothing is reported. Otherwise "success", "fail" and "cancel", in any case,
     * give pending success, failed and cancelled, with tracker codes 1000, 1001 and 1002. Any
     * other string reports nothing.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
      if (data == null) {
        return;
      }

      String result = data.getExtras().getString("pay_result");
      if (result.equalsIgnoreCase("success")) {
        PaymentNativeExports.onPayFinishedSafe(
            PaymentSetting.getSharedInstance().getProviderByName("Payorder_UpmpPay"),
            PayOrderManager.PayOrder_Result_PendingOK);
        BelugaTracker.trackEvent("payment",
            "payment_result",
            "upmppay", 1000);
      }
      else if (result.equalsIgnoreCase("fail")) {
        Log.e(TAG, "CTEStore pay failed!!!");
        PaymentNativeExports.onPayFinishedSafe(
            PaymentSetting.getSharedInstance().getProviderByName("Payorder_UpmpPay"),
            PayOrderManager.PayOrder_Result_Failed);
        BelugaTracker.trackEvent("payment",
            "payment_result",
            "upmppay", 1001);
      }
      else if (result.equalsIgnoreCase("cancel")) {
        PaymentNativeExports.onPayFinishedSafe(
            PaymentSetting.getSharedInstance().getProviderByName("Payorder_UpmpPay"),
            PayOrderManager.PayOrder_Result_Cancelled);
        BelugaTracker.trackEvent("payment",
            "payment_result",
            "upmppay", 1002);
      }
    }
}
