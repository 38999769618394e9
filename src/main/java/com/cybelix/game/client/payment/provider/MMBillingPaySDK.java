/*
 * Wraps the purchase SDK as one shared instance that both starts orders and receives the SDK's
 * callbacks through OnPurchaseListener. onSDKInit must run first: it reads the app id and key from
 * the billing params and initialises the SDK with this instance as listener. Each onSDKPayment
 * then takes the pay code and order id from the item and places an order. The SDK later calls
 * onBillingFinish, which maps the status code to the game's pay-finished callback and a tracker
 * event. The fields hold the current order, so a new payment overwrites the one before it.
 */
package com.cybelix.game.client.payment.provider;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.belugaboost.wrapper.BelugaTracker;
import com.cybelix.game.android.app.CommonSettings;
import com.cybelix.game.android.app.PaymentSetting;
import com.cybelix.game.android.utils.Log;
import com.cybelix.game.client.payment.BuyInfo;
import com.cybelix.game.client.payment.PayOrderManager;
import com.cybelix.game.client.payment.PaymentNativeExports;
import com.cybelix.game.client.payment.provider.libmmbillingpayment.R;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class MMBillingPaySDK extends Handler implements
    OnPurchaseListener { 
  // 相关消息
  public final static int INIT_FINISH = 10000;
  public final static int BILL_FINISH = 10001;
  public final static int QUERY_FINISH = 10002;
  public final static int UNSUB_FINISH = 10003;
  private final static String TAG = MMBillingPaySDK.class.getSimpleName();
  

  // 商户信息
  private String APPID = null;
  private String APPKEY = null;
  private String APPCODE = null;
  private String orderId = null;

  private Activity mActivity;
  private ProgressDialog mProgressDialog;
  /**
   * Lazily created by getInstance and shared by every static entry point. It is the object
   * registered as the listener in initSDK.
   */
  private static MMBillingPaySDK iapPayment;
  private Purchase mPurchase;
  private BuyInfo buyItem;
  
  public static void onSDKPayment(Activity activity, int provider,
      BuyInfo item) {
    getInstance().payOrder(activity, item);
  }

  public static MMBillingPaySDK getInstance() {
    if (iapPayment == null) 
      iapPayment = new MMBillingPaySDK();
    return iapPayment;
  }

  public static void onSDKInit(int provider, Activity activity) {
    getInstance().initSDK(activity);
  }

  private void initSDK(Activity activity) {
    // get appid&appkey from the mmbilling params
    String productId = CommonSettings.getSharedInstance().getPaymentMmbillingParams();
    // The params are expected as "id|key", so "A|B" sets APPID to "A" and APPKEY to "B". Parts
    // after the second are ignored. With fewer than two parts, or empty params, APPID and APPKEY
    // keep their earlier values, which are null on first use.
    if (!TextUtils.isEmpty(productId)) {
      try {
        String elements[] = productId.split("\\|");
        if (elements.length >= 2) {
          APPID = elements[0];
          APPKEY = elements[1];
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // initial mmbilling sdk
    mPurchase = Purchase.getInstance();
    // Failures in setAppInfo or init are only printed, so a failed initialisation is not reported
    // to the game. The init event is tracked either way.
    try {
      mPurchase.setAppInfo(APPID, APPKEY);
      mPurchase.init(activity, this);
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    BelugaTracker.trackEvent("payment",
        "payment_init",
        "mmbilling", 1000);
  }

  /**
   * Must follow onSDKInit. If mPurchase is still null, the call in order throws
   * NullPointerException, which order catches and reports as a failed payment.
   */
  public void payOrder(Activity activity, BuyInfo item) {
    mActivity = activity;
    buyItem = item;
    
    // the last part of the product id is the pay code
    String productId = buyItem.getProductId();
    String productIdArray[] = CommonSettings.PRODUCT_ID_SPLITTER .split(productId);
    // The pay code is the last part of the product id, so a product id with no splitter is used
    // whole as the pay code.
    APPCODE = productIdArray[productIdArray.length - 1];

    // only the first part of the order id is used for mmbilling
    String orderIdArray[] = CommonSettings.ORDER_ID_SPLITTER .split(buyItem.getOrderId());
    orderId = orderIdArray[0];
    BelugaTracker.trackEvent("payment",
        "payment_get_orderid",
        orderId, 1000);

    order(buyItem);
  }

  /**
   * 计费方法
   */
  public void order(BuyInfo itemInfo) {
    // Passes the pay code, the item count and the trimmed order id, with the boolean set to false.
    // The outcome comes back through this listener in onBillingFinish.
    try {
      Log.d("pay order", "pay order is :" + APPCODE);
      // 通过订单的方式计费
      mPurchase.order(mActivity, APPCODE, itemInfo.getCount(), orderId, false, this);

    } catch (Exception e) {
      e.printStackTrace();
      // the order never reached the SDK, so no billing finish will come: report it failed
      PaymentNativeExports.onPayFinishedSafe(
          PaymentSetting.getSharedInstance().getProviderByName("PayOrder_MMBilling"),
          PayOrderManager.PayOrder_Result_Failed);
    }
  }

  /**
   * 查询方法
   */
  public void query(BuyInfo itemInfo) {
    // The result goes to onQueryFinish, which only logs it and closes the progress dialog; nothing
    // is reported to the game.
    try {
      mPurchase.query(mActivity,  APPCODE, this);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void clearCache() {
    try {
      mPurchase.clearCache(mActivity);

    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Creates the dialog once on mActivity and reuses it, so mActivity must already have been set by
   * payOrder. Calling this while the dialog is shown does nothing.
   */
  private void showProgressDialog() {
    if (mProgressDialog == null) {
      mProgressDialog = new ProgressDialog(mActivity);
      mProgressDialog.setIndeterminate(true);
      mProgressDialog.setMessage(mActivity.getText(R.string.processing));

    }
    if (!mProgressDialog.isShowing()) {
      mProgressDialog.show();
    }
  }

  private void dismissProgressDialog() {
    if (mProgressDialog != null && mProgressDialog.isShowing()) {
      mProgressDialog.dismiss();
    }
  }

  @Override
  public void onAfterApply() {
    Log.i(TAG, "onAfterApply");
  }

  @Override
  public void onAfterDownload() {
    Log.i(TAG, "onAfterDownload");
  }

  @Override
  public void onBeforeApply() {
    Log.i(TAG, "onBeforeApply");
  }

  @Override
  public void onBeforeDownload() {
    Log.i(TAG, "onBeforeDownload");
  }

  /**
   * Only "1030000", "1020000" and "1090003" count as success, and only "1030008" counts as cancel.
   * Every other code, including unknown ones, reports failed. The tracker codes follow the same
   * 1000, 1002, 1001 pattern as the other providers.
   */
  @Override
  public void onBillingFinish(String code, HashMap<String, Object> info) {
    Log.d(TAG, "billing finish, status code = " + code);
    obtainMessage(BILL_FINISH);

    // 1030000、1020000 或 1090003 表示交易成功
    if ("1030000".equalsIgnoreCase(code) || "1020000".equalsIgnoreCase(code)
        || "1090003".equalsIgnoreCase(code)) {
      printResult(info);
      
      // The success bundle carries the game's trimmed order id and, as the receipt, the SDK's own
      // "OrderId" from info, read as a String.
      Bundle extra = new Bundle();
      extra.putString("order_id", orderId);
      // receipt utilize mm order id
      extra.putString("receipt", (String) info.get("OrderId"));
      extra.putString("pay_channelId", "mmarket");
      PaymentNativeExports.onPayFinishedSafe(
          PaymentSetting.getSharedInstance().getProviderByName("PayOrder_MMBilling"),
          PayOrderManager.PayOrder_Result_PendingOK, extra);
      BelugaTracker.trackEvent("payment",
          "payment_result",
          "mmbilling", 1000);
    } else if ("1030008".equals(code)) {
      Log.d(TAG, "订购结果：" + Purchase.getReason(code));
      PaymentNativeExports.onPayFinishedSafe(
          PaymentSetting.getSharedInstance().getProviderByName("PayOrder_MMBilling"),
          PayOrderManager.PayOrder_Result_Cancelled);
      BelugaTracker.trackEvent("payment",
          "payment_result",
          "mmbilling", 1002);
    } else {
      Log.d(TAG, "订购结果：" + Purchase.getReason(code));
      PaymentNativeExports.onPayFinishedSafe(
          PaymentSetting.getSharedInstance().getProviderByName("PayOrder_MMBilling"),
          PayOrderManager.PayOrder_Result_Failed);
      BelugaTracker.trackEvent("payment",
          "payment_result",
          "mmbilling", 1001);
    }
  }

  @Override
  public void onQueryFinish(String code, HashMap<String, Object> info) {
    Log.d(TAG, "license finish, status code = " + code);
    String result = "查询成功,该商品已购买";
    // Only "1050000" counts as already purchased; any other code logs the SDK's reason instead. On
    // success, LeftDay, OrderId and Paycode are appended when present and not blank.
    if (!"1050000".equals(code)) {
      result = "查询结果：" + Purchase.getReason(code);
    } else if (info != null) {
      Object obj = info.get("LeftDay");
      if (obj != null) {
        String value = (String) obj;
        if (value.trim().length() != 0)
          result += ",剩余时间 ： " + value;
      }
      obj = info.get("OrderId");
      if (obj != null) {
        String value = (String) obj;
        if (value.trim().length() != 0)
          result += ",OrderID ： " + value;
      }
      obj = info.get("Paycode");
      if (obj != null) {
        String value = (String) obj;
        if (value.trim().length() != 0)
          result += ",Paycode:" + value;
      }
    }

    Log.d(TAG, result);
    dismissProgressDialog();
  }

  /**
   * Logs the success details, appending each of LeftDay, OrderId, Paycode and TradeID only when
   * present and not blank. Values are cast to String, so a non-String value throws
   * ClassCastException.
   */
  private void printResult(HashMap obj) {
    String result = "订购结果：订购成功";
    if (obj != null) {
      Object tmp = obj.get("LeftDay");
      if (tmp != null) {
        String value = (String) tmp;
        if (value.trim().length() != 0)
          result += ",剩余时间 ： " + value;
      }
      tmp = obj.get("OrderId");
      if (tmp != null) {
        String value = (String) tmp;
        if (value.trim().length() != 0)
          result += ",OrderID ： " + value;
      }
      tmp = obj.get("Paycode");
      if (tmp != null) {
        String value = (String) tmp;
        if (value.trim().length() != 0)
          result += ",Paycode:" + value;
      }
      tmp = obj.get("TradeID");
      if (tmp != null) {
        String value = (String) tmp;
        if (value.trim().length() != 0)
          result += ",tradeID:" + value;
      }
    }
    Log.d(TAG, result);
  }

  @Override
  public void onInitFinish(String code) {
    Log.d(TAG, "Init finish, status code = " + code);
    String result = "初始化结果：" + Purchase.getReason(code);
    Log.d(TAG, result);
  }

  @Override
  public void onUnsubscribeFinish(String code) {
    String result = "退订结果：" + Purchase.getReason(code);
    System.out.println(result);
  }

  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    // Only INIT_FINISH is handled: it shows msg.obj in a toast on mActivity and closes the dialog.
    // Other message codes are ignored.
    switch (msg.what) {
    case INIT_FINISH: {
      Toast.makeText(mActivity, "初始化：" + msg.obj, Toast.LENGTH_LONG).show();
      dismissProgressDialog();
      break;
    }
    default:
      break;
    }
  }

}
