/*
 * Drives a Tenpay payment: decode the order URL, fetch a token with it, then launch the payment
 * service or fall back to the web gateway. Each end state is reported by loading a page in the
 * embedded browser. pay hops to the UI thread, and _pay pulls bargainor_id from the URL and starts
 * GetOrderTokenTask. That task GETs the URL in the background and reads token_id from the XML
 * reply. onPostExecute rejects a missing or short token, then loads the gateway URL when the
 * service is absent, or calls TenpayServiceHelper.pay with mHandler; mBargainorId and mTokenId
 * carry values between these steps.
 */
package com.mimeren.dpaylib.providers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mimeren.dpaylib.common.ChildBrowser;
import com.mimeren.dpaylib.common.Settings;
import com.mimeren.dpaylib.ten.HttpUtil;
import com.mimeren.dpaylib.ten.XmlUtil;
import com.tenpay.android.service.TenpayServiceHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Tenpay {

	private String mBargainorId = null;

	/**
	 * Passed to TenpayServiceHelper.pay as the result code and matched again in mHandler.
	 */
	static final int MSG_PAY_RESULT = 100;

	private Activity activity;
	private ChildBrowser browser;
	/**
	 * Formats a four-digit year, then month, day, 24-hour hour, minute and second with no
	 * separators, 14 digits in all.
	 */
	static SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
	private ProgressDialog mReadingProgress;

	private String mTokenId;

	public Tenpay(Activity activity, ChildBrowser browser) {
		this.activity = activity;
		this.browser = browser;
	}

	
	
	/**
	 * Handles MSG_PAY_RESULT, the code passed to tenpayHelper.pay. Only statusCode "0"
	 * loads the result page. Any other code, including null when the JSON fails to parse, goes to
	 * the fail page.
	 */
	protected Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case MSG_PAY_RESULT:
			{
				// 处理API调用的返回数据
				final String strRet = (String)msg.obj;

				String code = null;
				String info = null;
				String result = null;
				try {
					// getString throws on a missing key, so any value after the first absent key
					// stays null.
					JSONObject jo = new JSONObject(strRet);
					if (jo!=null) {
						code = jo.getString("statusCode");
						info = jo.getString("info");
						result = jo.getString("result");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				String ret = "statusCode = " + code + ", info = " + info + ", result = " + result;
				Log.d("dpay", "result: "+ret);
				final String code1 = code;
				// The page load goes through runOnUiThread, so it runs on the activity's UI thread
				// whatever thread delivered the message.
				activity.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						if ("0".equals(code1)) {
							browser.loadUrl(Settings.getDpayServerUrl()+"result");
						}
						else {
							browser.loadUrl(Settings.getDpayServerUrl()+"tenpay/fail?result="+code1);
						}						
					}
					
				});
			}

			}
		}
	};
	
	public void pay(final String paymsg) {
		// Posted to the UI thread because _pay creates a ProgressDialog and starts an AsyncTask;
		// exceptions are printed and swallowed.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					_pay(paymsg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	protected void _pay(String paymsg) {

		try {

			// paymsg arrives URL-encoded; decoding yields the plain request URL, which is later
			// fetched as is.
			String url = URLDecoder.decode(paymsg, "utf-8");
			
    		// Captures the value up to the next '&' or the end. If there is no bargainor_id,
    		// mBargainorId keeps its earlier value, which starts as null.
    		Pattern p = Pattern.compile(".*bargainor_id=([^&]*).*");
    		Matcher m = p.matcher(url);
    		if (m.find()) {
    			mBargainorId = m.group(1);
    		}
    		
    		Log.d("dpay", "tenpay url: " + url);
			
			// Not cancelable, and stays up until onPostExecute dismisses it.
			showProgressDialog("努力加载中...");
			new GetOrderTokenTask().execute(new String[] { url });
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the current time and the time ten minutes later, both in df's format; 10 * 60 * 1000
	 * is that offset in milliseconds.
	 */
	String[] orderTime() {
		String[] times = new String[2];
		times[0] = df.format(new Date());
		times[1] = df.format(new Date(new Date().getTime() + 10 * 60 * 1000));
		return times;
	}

	private class GetOrderTokenTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String token_id = null;
			String request = params[0];
			HttpUtil httpUtil = new HttpUtil(activity);
			Bundle data = httpUtil.doGet(request);
			// Only an HTTP 200 with a body is parsed. Any other status, a missing body or an XML
			// parse error returns null, which onPostExecute treats as failure. new String(ret)
			// decodes with the platform default charset.
			if (data.getInt("http_status") == 200) {
				byte[] ret = data.getByteArray("http_body");
				if (ret != null) {
					String recieved = new String(ret);
					Log.d("lorin", "doInBackground, recieved = " + recieved);
					try {
						token_id = (String) XmlUtil.parse(recieved).get("token_id");
						Log.d("lorin", "doInBackground, token_id = " + token_id);
					} catch (XmlUtil.ParseException e) {
						e.printStackTrace();
					}
				}
			}
			return token_id;
		}

		@Override
		protected void onProgressUpdate(String... progress) {

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			if (result != null) {
				Log.d("lorin", "onPostExecute, result = " + result);
				mTokenId = result;				
				Log.d("dpay", "成功生成订单！");
			} else {
				Log.d("dpay", "生成订单失败，请检查请求参数再重试吧！");
				browser.loadUrl(Settings.getDpayServerUrl()+"tenpay/fail?result=token_get_failed");
				return;
			}

			// A token shorter than 32 characters is treated as invalid and goes to the same
			// failure page.
			if (mTokenId == null || mTokenId.length() < 32) {
				Log.d("dpay", "订单号生成失败！");
				browser.loadUrl(Settings.getDpayServerUrl()+"tenpay/fail?result=token_get_failed");
				return;
			}

			// ------------------------------------------
			// 启动支付控件
			// ------------------------------------------
			// 初始化财付通H5支付控件，创建一个支付控件对象
			TenpayServiceHelper tenpayHelper = new TenpayServiceHelper(activity);
			// 打开log，便于调试时看日志
			tenpayHelper.setLogEnabled(true);

			// 检测是否安装了支付服务，如果检测结果是未安装，则用浏览器跳转的方式发起支付。
			if (!tenpayHelper.isTenpayServiceInstalled(9)) {
				// 采用浏览器跳转的方式完成支付。
				browser.loadUrl("https://wap.tenpay.com/cgi-bin/wappayv2.0/wappay_gate.cgi?token_id="
						+ mTokenId);
				return;
			}			

			// Reached only when the service check passes; otherwise the web gateway was loaded
			// with the token and the method returned.
			HashMap<String, String> payInfo = new HashMap<String, String>();
			payInfo.put("token_id", mTokenId); // 设置token_id
			payInfo.put("bargainor_id", mBargainorId); // 设置bargainor_id

			// 调起财付通H5支付
			tenpayHelper.pay(payInfo, mHandler, MSG_PAY_RESULT);
		}

	}

	public void showProgressDialog(String message) {
		// A new dialog is made only when none is showing, so repeat calls do not stack dialogs;
		// the new message is ignored while one is visible.
		if (mReadingProgress == null || !mReadingProgress.isShowing()) {
			mReadingProgress = new ProgressDialog(activity);
			if (mReadingProgress != null) {
				mReadingProgress.setMessage(message);
				mReadingProgress.setIndeterminate(true);
				mReadingProgress.setCancelable(false);
				mReadingProgress.show();
			}
		}
	}

	public void dismissProgressDialog() {
		// Keeps the reference after dismissing; showProgressDialog checks isShowing, so a
		// dismissed instance gets replaced.
		if (mReadingProgress != null) {
			mReadingProgress.dismiss();
		}
	}
}
