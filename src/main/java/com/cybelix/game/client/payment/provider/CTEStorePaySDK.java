/*
 * Starts a purchase in the store SDK's payment activity and turns the result it sends back into
 * the game's pay-finished callback and a tracker event. Each purchase builds a new CTEStorePaySDK.
 * Its constructor reads the app key, app id and app code from the product id, takes the order id
 * and launches the payment screen at once. The result arrives later in the static
 * onActivityResult, which the host activity must forward. That method keeps no instance state, so
 * nothing set in the constructor is used there.
 */
package com.cybelix.game.client.payment.provider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belugaboost.wrapper.BelugaTracker;
import com.estore.ui.CTEStoreSDKActivity;
import com.cybelix.game.android.app.CommonSettings;
import com.cybelix.game.android.app.PaymentSetting;
import com.cybelix.game.android.utils.Log;
import com.cybelix.game.client.payment.BuyInfo;
import com.cybelix.game.client.payment.PayOrderManager;
import com.cybelix.game.client.payment.PaymentNativeExports;

import java.util.Locale;

public class CTEStorePaySDK {
  private final static String TAG = CTEStorePaySDK.class.getSimpleName();
  private final static boolean TESTFLAG = false;
  /**
   * Resolved once at class load from the payment settings. The same provider number is passed to
   * onPayFinishedSafe in onActivityResult, so it serves both as the request code and as the
   * provider id.
   */
  public static final int REQUEST_CODE_CTESTORE_PAY_ORDER = PaymentSetting.getSharedInstance().getProviderByName("PayOrder_CTEStore");

  private String APPID = null;
  private String APPKEY = null;
  private String APPCODE = null;
  private String orderId = null;
  
  private final Activity context;
  private final BuyInfo buyItem;
  
  public static void onSDKPayment(Activity activity, int provider,
      BuyInfo item) {
    new CTEStorePaySDK(activity, item);
  }
  
  public CTEStorePaySDK(Activity activity, BuyInfo item) {
    buyItem = item;
    context = activity;
    
    // product id holds APPKEY, APPID and APPCODE
    String productId = buyItem.getProductId();
    // The product id must split into at least three parts, in the order key, id, code. Fewer parts
    // throw ArrayIndexOutOfBoundsException here, before any payment starts.
    String productIdArray[] = CommonSettings.PRODUCT_ID_SPLITTER .split(productId);
    APPKEY = productIdArray[0];
    APPID = productIdArray[1];
    APPCODE = productIdArray[2];

    // CTEStore need order id to be an number string
    String orderIdArray[] = CommonSettings.ORDER_ID_SPLITTER .split(item.getOrderId());
    // Only the first segment of the order id is kept and sent as the request id; the rest is
    // dropped.
    orderId = orderIdArray[0];
    BelugaTracker.trackEvent("payment",
        "payment_get_orderid",
        orderId, 1000);
    
    Log.d(TAG, "CTEStore test key: %s", String.valueOf(TESTFLAG));
    Log.d(TAG, "CTEStore appid: %s", APPID);
    Log.d(TAG, "CTEStore appkey: %s", APPKEY);
    Log.d(TAG, "CTEStore appCode: %s", APPCODE);
    
    payOrder();
  }
  
  /**
   * Returns true only when every character is a digit, checking from the last one. An empty string
   * passes, since the loop body never runs.
   */
  public static boolean isNumeric(String str){ 
    int i = str.length();
    while (--i >= 0) {
      if (!Character.isDigit(str.charAt(i))) return false;
    }
    return true;
  }  
  
  private void payOrder () {
    Intent intent = new Intent();//创建Intent对象  
    intent.setClass(context, CTEStoreSDKActivity.class);//制定Intent对象跳转到的Activity  
    Bundle bundle = new Bundle();  
    bundle.putString("appcode", APPCODE);
    bundle.putBoolean("ScreenHorizontal", TESTFLAG);//true为横屏,false为竖屏  
    bundle.putString("channelId", "123");//必填，// [ 支付渠道]  
    bundle.putString("chargeName", buyItem.getProductName());// [商品名称]  
    bundle.putInt("priceType", 0);  

    // The total is unit price times count, formatted with two decimals in Locale.US so the
    // separator is always a dot: a price of 6.0 and a count of 2 give "12.00".
    double pricedouble = buyItem.getProductPrice() * buyItem.getCount();
    String priceString = String.format(Locale.US, "%.2f", pricedouble);
    // make sure price is x.xx format
    bundle.putString("price", priceString); // [商品的价格：必须是xx.xx]  
    
    // CTEStore need user-define-order-id to be an number string, at most 16 characters
    assert orderId.length() <= 16 && isNumeric(orderId);
    bundle.putString("requestId", orderId);// [用户自定义的订单号]  
    intent.putExtras(bundle);

    context.startActivityForResult(intent, REQUEST_CODE_CTESTORE_PAY_ORDER);
  }

  /**
   * Does not check requestCode or resultCode, so the caller must forward only results for
   * REQUEST_CODE_CTESTORE_PAY_ORDER. A result code of 0 reports pending success, 3 reports
   * cancelled and any other value reports failed. The tracker gets 1000, 1002 and 1001 for those
   * same outcomes.
   */
  public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    // no data when the user left the store with the back key: that counts as cancelled (3)
    int rcode = data == null ? 3 : data.getExtras().getInt("resultCode");//获取返回数据中的resultCode检验是否付款成功
    
    if (rcode == 0) {
      // pay success
      PaymentNativeExports.onPayFinishedSafe(
          PaymentSetting.getSharedInstance().getProviderByName("PayOrder_CTEStore"),
          PayOrderManager.PayOrder_Result_PendingOK);
      BelugaTracker.trackEvent("payment",
          "payment_result",
          "ctestore", 1000);
    } else if(3 == rcode) {
      // cancel
      PaymentNativeExports.onPayFinishedSafe(
          PaymentSetting.getSharedInstance().getProviderByName("PayOrder_CTEStore"),
          PayOrderManager.PayOrder_Result_Cancelled);
      BelugaTracker.trackEvent("payment",
          "payment_result",
          "ctestore", 1002);
    } else {
      Log.e("pay-failue", "CTEStore pay failed!!!");
      PaymentNativeExports.onPayFinishedSafe(
          PaymentSetting.getSharedInstance().getProviderByName("PayOrder_CTEStore"),
          PayOrderManager.PayOrder_Result_Failed);
      BelugaTracker.trackEvent("payment",
          "payment_result",
          "ctestore", 1001);
    }
  }
}
