package com.cybelix.game.client.payment.provider;

import android.app.Activity;

import com.cybelix.game.android.app.CommonSettings;
import com.cybelix.game.android.app.PaymentSetting;
import com.cybelix.game.android.utils.Log;
import com.cybelix.game.client.payment.BuyInfo;
import com.cybelix.game.client.payment.PayOrderManager;
import com.cybelix.game.client.payment.PaymentNativeExports;
import com.mimeren.dpaylib.Dpay;
import com.mimeren.dpaylib.Order;
import com.mimeren.dpaylib.OrderState;
import com.mimeren.dpaylib.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * Pays through Dpay, on the channel that Dpay's channel map gives the provider's settings name.
 * One instance serves one payment and reports one result to the engine.
 */
public class DpayPaySDK implements Dpay.Callback {
  private final static String TAG = DpayPaySDK.class.getSimpleName();

  private String DEVID = null;
  private String APPID = null;
  private String APPKEY = null;

  private final int provider;
  private final BuyInfo buyItem;
  private final Dpay dpay;
  private boolean finished = false;

  public static void onSDKPayment(Activity activity, int provider,
      BuyInfo item) {
    DpayPaySDK payment = new DpayPaySDK(activity, provider, item);
    String name = PaymentSetting.getSharedInstance().getProviderName(provider);
    payment.payOrder(payment.dpay.getProviderChannel(name));
  }

  public DpayPaySDK(Activity activity, int provider, BuyInfo item) {
    this.provider = provider;
    buyItem = item;

    // the dpay params hold DEVID, APPID and APPKEY
    String params[] = CommonSettings.PRODUCT_ID_SPLITTER
        .split(CommonSettings.getSharedInstance().getPaymentDpayParams());
    DEVID = params[0];
    APPID = params[1];
    APPKEY = params[2];

    dpay = new Dpay(DEVID, APPID, activity, this);
    dpay.setAppKey(APPKEY);
    dpay.setDpayServer(CommonSettings.getSharedInstance().getPaymentDpayServer());
  }

  /**
   * Opens Dpay on the channel; a provider without a channel fails at once.
   */
  public void payOrder(String channel) {
    Log.d(TAG, "Dpay provider: %d, channel: %s", provider, channel);
    if (channel == null) {
      finish(PayOrderManager.PayOrder_Result_Failed);
      return;
    }

    // only the first part of the order id is the game's order
    String orderId = CommonSettings.ORDER_ID_SPLITTER.split(buyItem.getOrderId())[0];
    String uid = String.valueOf(buyItem.getPlayerId());
    // money in fen, rounded: 1.15 * 3 * 100 is 344.99999999999994 as a double
    int money = (int) Math.round(buyItem.getProductPrice() * buyItem.getCount() * 100);

    // signed as Dpay signs its queries: the sorted fields, "&app_key=" and the key
    Map<String, String> fields = new HashMap<String, String>();
    fields.put("dev_id", DEVID);
    fields.put("app_id", APPID);
    fields.put("uid", uid);
    fields.put("goods_id", buyItem.getProductId());
    fields.put("goods_count", String.valueOf(buyItem.getCount()));
    fields.put("original_money", String.valueOf(money));
    fields.put("coo_id", orderId);
    String sign = Util.sign(Util.getSignStr(fields).append("&app_key=").append(APPKEY).toString());

    Order order = new Order(orderId, uid, buyItem.getProductId(), buyItem.getProductName(),
        buyItem.getCount(), money, null, PayOrderManager.getNotifyServer(provider),
        PayOrderManager.getCallbackServer(provider), sign);
    dpay.order(order, new String[] {channel});
  }

  /**
   * The PayOrder result of a Dpay order state. Processing gives PayOrder_Result_Pending, which
   * is the same value as PendingOK: the game waits for its server either way.
   */
  private static int getPayOrderResult(OrderState state) {
    if (state == null) {
      return PayOrderManager.PayOrder_Result_Unspecified;
    }
    switch (state.getErrCode()) {
    case OrderState.ERROR_USER_CANCEL:
      return PayOrderManager.PayOrder_Result_Cancelled;
    case OrderState.ERROR_FAILED:
      return PayOrderManager.PayOrder_Result_Failed;
    case OrderState.ERROR_SUCCESS:
      switch (state.getStatus()) {
      case OrderState.STATUS_SUCCESS:
        return PayOrderManager.PayOrder_Result_PendingOK;
      case OrderState.STATUS_PROCESSING:
        return PayOrderManager.PayOrder_Result_Pending;
      case OrderState.STATUS_FAIL:
        return PayOrderManager.PayOrder_Result_Failed;
      }
    }
    return PayOrderManager.PayOrder_Result_Unspecified;
  }

  private void finish(int result) {
    if (finished) {
      return;
    }
    finished = true;
    Log.d(TAG, "Dpay provider: %d, result: %d", provider, result);
    PaymentNativeExports.onPayFinishedSafe(provider, result);
  }

  @Override
  public void onPayFinished(OrderState orderState) {
    finish(getPayOrderResult(orderState));
  }

  @Override
  public void onPayUIDismissed(Order order) {
    // closing the pay page before it reported a state
    finish(PayOrderManager.PayOrder_Result_Cancelled);
  }
}
