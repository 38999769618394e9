/*
 * Starts a WeChat payment in four steps: check that the installed WeChat supports payment, fetch
 * prepay parameters from a server URL, register the returned app id, and send a PayReq to the
 * WeChat app. pay runs HttpGetTask on the UI thread, and its background step fetches and parses
 * the JSON. onPostExecute either calls initSDK then sdkPay, or reports PAYMENT_FAILED through
 * WeiXinPayResult. mActivity, appid and the registration flag are static, so every instance shares
 * them and the latest constructor's activity wins.
 */
package com.mimeren.dpaylib.providers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.mimeren.dpaylib.Dpay;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiXinPay {
	
	private final static String TAG = WeiXinPay.class.getSimpleName();
	
	private static Activity mActivity = null;

	/**
	 * Once true it stays true for the process, so later payments skip registerApp even if the app
	 * id changes.
	 */
	private static boolean isRegistedSuccess = false;
	
	/**
	 * Set from the server's reply on each successful parse, and read through getWeiXinAppId.
	 */
	private static String appid = "";

	/**
	 * Stores the callback statically in WeiXinPayResult, replacing whatever callback an earlier
	 * instance set.
	 */
	public WeiXinPay(Activity activity, Dpay.Callback callback) {
		mActivity = activity;
		WeiXinPayResult.setCallback(callback);
	}

	private IWXAPI weixinApi = null;

	public void pay(final String url) {
		//判断微信版本是否支持支付
        IWXAPI api = WXAPIFactory.createWXAPI(mActivity, null);
        // Compares the API level the installed app reports with a fixed minimum; a lower value
        // takes the failure branch.
        boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
		if(isPaySupported) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					// The task is started from the UI thread, where onPreExecute shows the dialog.
					new HttpGetTask().execute(url);		
				}
			});
			
		} else {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mActivity, "未安装微信或者\n您的微信版本太低", Toast.LENGTH_SHORT).show();
				}
			});
			// Reported at once from the caller's thread, while the toast is posted to the UI
			// thread separately.
			new WeiXinPayResult(mActivity).onPayResult(WeiXinPayResult.PayResultType.PAYMENT_FAILED);
		}
	}
	
	public static String getWeiXinAppId() {
		return appid;
	}

	@SuppressLint("NewApi")
	class HttpGetTask extends AsyncTask<String, Void, RequestParamsResult> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(mActivity, "提示", "支付请求正在发送，请稍等");
		}

		@Override
		protected RequestParamsResult doInBackground(String... urls) {

			RequestParamsResult result = new RequestParamsResult();
			if (urls == null || urls.length == 0) {
				result = null;
			} else {
				String url = urls[0];
				byte[] buf = Util.httpGet(url);
				// A failed or empty fetch becomes ERR_HTTP; otherwise parseFrom sets ERR_OK or
				// ERR_JSON.
				if (buf == null || buf.length == 0) {
					result.localRetCode = LocalRetCode.ERR_HTTP;
				} else {
					String content = new String(buf);
					result.parseFrom(content);
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(RequestParamsResult result) {
			if (dialog != null) {
				dialog.dismiss();
			}

			if (result.localRetCode == LocalRetCode.ERR_OK) {
				// Stored before registering, so getWeiXinAppId returns it even when registration
				// fails.
				WeiXinPay.appid = result.appId;
				initSDK(result.appId);
				// A failed registration has already been reported, so no pay request follows.
				if (isRegistedSuccess) {
					sdkPay(result.appId, result.partnerId, result.prepayId, result.packageValue, result.noncestr,
							result.timestamp, result.sign);
				}

			} else if (result.localRetCode == LocalRetCode.ERR_JSON) {
				Toast.makeText(mActivity, "服务器返回数据错误", Toast.LENGTH_SHORT).show();
				new WeiXinPayResult(mActivity).onPayResult(WeiXinPayResult.PayResultType.PAYMENT_FAILED);
			} else if (result.localRetCode == LocalRetCode.ERR_HTTP) {
				Toast.makeText(mActivity, "网络或服务器错误", Toast.LENGTH_SHORT).show();
				new WeiXinPayResult(mActivity).onPayResult(WeiXinPayResult.PayResultType.PAYMENT_FAILED);
			}
		}
	}

	/**
	 * Builds a fresh IWXAPI on each call, and sdkPay uses that instance; on failure it reports
	 * PAYMENT_FAILED and shows a toast.
	 */
	private void initSDK(String appId) {
		weixinApi = WXAPIFactory.createWXAPI(mActivity, null);

		if (!isRegistedSuccess) {
			isRegistedSuccess = weixinApi.registerApp(appId);
		}

		if (!isRegistedSuccess) {
			new WeiXinPayResult(mActivity).onPayResult(WeiXinPayResult.PayResultType.PAYMENT_FAILED);
			Toast.makeText(mActivity, "微信初始化失败:\n本应用注册微信App失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Copies the server's values into the PayReq field by field, with sign passed through
	 * unchanged.
	 */
	private void sdkPay(String appId, String partnerId, String prepayId, String packageValue, String noncestr,
			String timestamp, String sign) {
		PayReq request = new PayReq();
		request.appId = appId;
		request.partnerId = partnerId;
		request.prepayId = prepayId;
		request.packageValue = packageValue;
		request.nonceStr = noncestr;
		request.timeStamp = timestamp;
		request.sign = sign;
		weixinApi.sendReq(request);
	}

	private static class RequestParamsResult {

		private static final String TAG = RequestParamsResult.class.getSimpleName();

		/**
		 * Starts as ERR_OTHER and is overwritten by doInBackground or parseFrom.
		 */
		public LocalRetCode localRetCode = LocalRetCode.ERR_OTHER;
		public String sign = null;
		public String timestamp = null;
		public String packageValue = null;
		public String partnerId = null;
		public String appId = null;
		public String prepayId = null;
		public String noncestr = null;

		public RequestParamsResult() {

		}

		/**
		 * 从服务器返回数据的 "msg" 对象中读取支付参数，举例：
		 * "{"statusCode":1,"info":"SUCCESS","msg":{"noncestr":"...","package":"Sign=WXPay","partnerid":"PARTNER_ID_PLACEHOLDER","appid":"APP_ID_PLACEHOLDER","prepayid":"...","timestamp":"...","sign":"..."}}"
		 */

		public void parseFrom(String content) {
			if (content == null || content.length() <= 0) {
				Log.e(TAG, "parseFrom fail, content is null");
				localRetCode = LocalRetCode.ERR_JSON;
				return;
			} else {
				try {
					// All seven keys are required. getString throws on any missing one, which
					// makes the whole result ERR_JSON, though fields read before it stay set.
					JSONObject json = new JSONObject(content);
					JSONObject msg = json.getJSONObject("msg");
					sign = msg.getString("sign");
					timestamp = msg.getString("timestamp");
					packageValue = msg.getString("package");
					partnerId = msg.getString("partnerid");
					appId = msg.getString("appid");
					prepayId = msg.getString("prepayid");
					noncestr = msg.getString("noncestr");
					localRetCode = LocalRetCode.ERR_OK;
				} catch (JSONException e) {
					Log.e(TAG, "wechatpay,data from server lack some params");
					localRetCode = LocalRetCode.ERR_JSON;
				}
			}

		}

	}

	/**
	 * Outcome of fetching and parsing the prepay parameters, branched on in onPostExecute.
	 */
	private enum LocalRetCode {
		ERR_OK, ERR_HTTP, ERR_JSON, ERR_OTHER
	}

}
