/*
 * Reports a WeChat payment outcome in two ways. It sends a fire-and-forget GET to the server's
 * wechatpayv3/fail URL when an order id is current. It also makes a delayed call to the static
 * Dpay callback with an OrderState built from the result type. The callback is shared across
 * instances and set by setCallback, so it must be set before onPayResult for it to run.
 */
package com.mimeren.dpaylib.providers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.mimeren.dpaylib.Dpay;
import com.mimeren.dpaylib.OrderState;
import com.mimeren.dpaylib.common.Settings;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiXinPayResult {
	
	private Activity mActivity;
	private static Dpay.Callback mCallback;

	public WeiXinPayResult(Activity activity) {
		mActivity = activity;
	}
	
	/**
	 * 把支付结果返回提交给服务端，并通知回调
	 */
	public void onPayResult(final PayResultType type) {

		String cooId = Dpay.getCurrentCooId();
	    // The server is told only when Dpay has a non-empty current order id; the enum name, such
	    // as USER_CANCEL, is sent as result.
	    if (!TextUtils.isEmpty(cooId)) {
	    	final String url = Settings.getDpayServerUrl() + "wechatpayv3/fail?result=" + type.toString() + "&" + "coo_id=" + cooId;
	    	mActivity.runOnUiThread(new Runnable() {
    			public void run() {
    				new HttpGetTask().execute(url);		
    			}
	    	});
	    }
	    
	    if (mCallback != null) {
	    	// If building the OrderState throws, os stays null and the callback still runs with
	    	// null.
	    	OrderState os = null;
	    	try {
	    		JSONObject obj = new JSONObject();
				obj.put("error_code", type.getErrorCode());
				obj.put("error_desc", "");
				// Without pay_status a success would read as STATUS_FAIL.
				obj.put("pay_status", type == PayResultType.PAYMENT_SUCCESS ? OrderState.STATUS_SUCCESS : OrderState.STATUS_FAIL);
				os = new OrderState(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
	    	final OrderState finalOrderState = os;
	    	// 在主线程中延迟回调
	    	new Handler(mActivity.getMainLooper()).postDelayed(new Runnable() {				
	    		@Override
	    		public void run() {
	    			mCallback.onPayFinished(finalOrderState);
	    		}
	    	}, 600);
	    }
    }
    
    public static void setCallback(Dpay.Callback callback) {
    	mCallback = callback;
    }

    /**
     * Each value's OrderState error code is sent as error_code.
     */
    public enum PayResultType {
    	
        PAYMENT_SUCCESS(OrderState.ERROR_SUCCESS),
        USER_CANCEL(OrderState.ERROR_USER_CANCEL),
        PAYMENT_FAILED(OrderState.ERROR_FAILED),
        ;

        private int mErrorCode;

        public int getErrorCode() {
            return mErrorCode;
        }

        private PayResultType(int errorCode) {
            this.mErrorCode = errorCode;
        }        
    }
    
    @SuppressLint("NewApi")
	class HttpGetTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... urls) {
			String url = urls[0];
            Util.httpGet(url);
            return null;
		}
		
	}

}
