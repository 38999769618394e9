/*
 * Receives the WeChat SDK's pay answer when this activity is started or handed a new intent. It
 * passes the intent to an API object built with Dpay's WeChat app id, then maps the answer's error
 * code to one of three result kinds for WeiXinPayResult. The activity closes itself once the
 * answer is passed on, or when the SDK does not handle the intent.
 */
package com.cybelix.game.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cybelix.game.android.utils.Log;
import com.mimeren.dpaylib.providers.WeiXinPay;
import com.mimeren.dpaylib.providers.WeiXinPayResult;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat answers a pay request by starting this activity; the answer goes to WeiXinPayResult,
 * which tells the Dpay server and the payment's callback.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
  private final static String TAG = WXPayEntryActivity.class.getSimpleName();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    handleAnswer(getIntent());
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent keeps getIntent matching the latest answer for any code that reads it later.
    setIntent(intent);
    handleAnswer(intent);
  }

  private void handleAnswer(Intent intent) {
    // A new API object is made for each intent. When handleIntent returns false, onResp is not
    // called, so the activity finishes here without a result.
    if (!WXAPIFactory.createWXAPI(this, WeiXinPay.getWeiXinAppId()).handleIntent(intent, this)) {
      finish();
    }
  }

  @Override
  public void onResp(BaseResp resp) {
    Log.d(TAG, "WeChat pay answer: %d", resp.errCode);
    WeiXinPayResult.PayResultType type;
    if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
      type = WeiXinPayResult.PayResultType.PAYMENT_SUCCESS;
    } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
      type = WeiXinPayResult.PayResultType.USER_CANCEL;
    } else {
      // Every code other than success and user cancel counts as a failed payment.
      type = WeiXinPayResult.PayResultType.PAYMENT_FAILED;
    }
    new WeiXinPayResult(this).onPayResult(type);
    finish();
  }
}
