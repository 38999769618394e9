/*
 * Starts a payment through the Alipay secure-pay helper classes and turns its callback into a
 * dialog plus a page load in the embedded browser. alipay records the order string, checks for the
 * secure-pay service, and hands the order to MobileSecurePayer with mHandler and message code 1.
 * It shows a progress dialog once the request is accepted. The handler parses resultStatus and
 * memo from the returned string, verifies the signature with ResultChecker, then loads the
 * server's result page or its alipay/fail page with the code and message. Message code 2 reruns
 * the last order, which is why lastMsg is kept.
 */
package com.mimeren.dpaylib.providers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.mimeren.dpaylib.ali.BaseHelper;
import com.mimeren.dpaylib.ali.Constant;
import com.mimeren.dpaylib.ali.MobileSecurePayHelper;
import com.mimeren.dpaylib.ali.MobileSecurePayer;
import com.mimeren.dpaylib.ali.ResultChecker;
import com.mimeren.dpaylib.common.ChildBrowser;
import com.mimeren.dpaylib.common.Settings;

import java.net.URLEncoder;
import java.util.List;

public class Alipay {
	
	private ProgressDialog mProgress;

	private Activity activity;
	private ChildBrowser browser;
	private String lastMsg;

	/**
	 * Runs on the looper of the thread that constructs Alipay; any exception escaping a case, such
	 * as from a non-string msg.obj, is caught and only printed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
				Log.e("dpay", strRet);
				switch (msg.what) {
				case 1:
					closeProgress();
					BaseHelper.log("dpay", strRet);

					try {

						// strRet 格式：resultStatus={...};memo={...};result={...}
						String tradeStatus = "resultStatus={";
						// Cuts out the text between "resultStatus={" and "};memo=". For
						// "resultStatus={6001};memo={cancel};result={}", tradeStatus becomes
						// "6001" and memo becomes "cancel". If an end marker is absent, indexOf
						// gives -1 and substring throws, which lands in the catch that shows the
						// raw string.
						int imemoStart = strRet.indexOf("resultStatus=");
						imemoStart += tradeStatus.length();
						int imemoEnd = strRet.indexOf("};memo=");
						tradeStatus = strRet.substring(imemoStart, imemoEnd);

						String memo = "memo={";
						imemoStart = strRet.indexOf("memo={");
						imemoStart += memo.length();
						imemoEnd = strRet.indexOf("};result");
						memo = strRet.substring(imemoStart, imemoEnd);

						// 对结果进行业务处理

						ResultChecker resultChecker = new ResultChecker(strRet);
						// Only retVal 1 is handled as a signature failure; every other value goes
						// on to the status check.
						int retVal = resultChecker.checkSign();
						// 验签失败
						if (retVal == 1) {
							BaseHelper.showDialog(
									activity,
									"提示",
									"您的订单信息已被非法篡改。",
									android.R.drawable.ic_dialog_alert);
						}
						// 验签成功。验签成功后再判断交易状态码
						else {
							// Success needs both status 9000 and a ResultChecker success value of
							// "true" in any case; either one alone falls to the failure branch.
							if(tradeStatus.equals("9000") && 
									"true".equalsIgnoreCase(resultChecker.getSuccess())) {
								BaseHelper.showDialog(activity, "提示",
										"支付成功。",
										0);
								browser.loadUrl(Settings.getDpayServerUrl()+"result");								
							}
							else {
								// An empty memo is replaced by the text Constant.errMsg maps to
								// the status code, and if there is none, by a generic
								// unknown-error text.
								if(memo.length() == 0) {
									memo = Constant.errMsg.get(tradeStatus);
								}
								if (memo == null || memo.length() == 0) {
									memo = "未知错误！";
								}
								BaseHelper.showDialog(activity, "提示",
										"支付失败。" + memo,
										0);
								// memo is URL-encoded as UTF-8 because it can hold non-ASCII text;
								// tradeStatus is appended as parsed.
								browser.loadUrl(Settings.getDpayServerUrl()+"alipay/fail?code="+tradeStatus+"&msg="+URLEncoder.encode(memo, "utf-8"));
							}
						}

					} catch (Exception e) {
						e.printStackTrace();

						BaseHelper.showDialog(activity, "提示", strRet, 0);
					} // end try
					break;
				case 2:
					alipay(lastMsg);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public Alipay(Activity activity, ChildBrowser browser) {
		this.activity = activity;
		this.browser = browser;
	}

	/**
	 * check whether partner and seller are configured.
	 *
	 */
	private boolean checkInfo() {
		//商户PID
		String partner = "PARTNER_ID_PLACEHOLDER";
		//商户收款账号
		String seller = "PARTNER_ID_PLACEHOLDER";
		if (partner == null || partner.length() <= 0
				|| seller == null || seller.length() <= 0) {
			return false;
		}
		return true;
	}

	public void alipay(String msg) {
		// Saved so that a message with code 2 can rerun the same order.
		lastMsg = msg;
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(activity);

		//是否安装支付宝安全支付服务
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		// When the secure-pay service is not detected, nothing is sent and no progress is shown.
		if (isMobile_spExist) {
			if (!checkInfo()) {
				toast("must config partner and seller.");
			}

			MobileSecurePayer msp = new MobileSecurePayer();
			boolean bRet = msp.pay(msg, mHandler,
					1, activity);
			// A false bRet means the request did not start, so no dialog opens; closeProgress
			// first drops any dialog left from an earlier attempt.
			if (bRet) {
				// show the progress bar to indicate that we have started
				// paying.
				closeProgress();
				mProgress = BaseHelper.showProgress(activity, null, "正在支付",
						false, true);
			}
		}
	}

	/**
	 * 判断是否安装了手机支付宝客户端
	 * @param context
	 * @return
	 */
	public static boolean isMobile_spExist(Context context) {
		// Scans every installed package for the Alipay client's package name, compared without
		// regard to case; returns false when the list is empty.
		PackageManager manager = context.getPackageManager();
		List<PackageInfo> pkgList = manager.getInstalledPackages(0);
		boolean isExist = false;

		for (int i = 0; i < pkgList.size(); i++) {
			PackageInfo pI = pkgList.get(i);
			if (pI.packageName.equalsIgnoreCase("com.alipay.android.app")) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	/**
	 * close the progress bar
	 */
	void closeProgress() {
		// Nulls the field after dismissing, so repeat calls do nothing; an exception from dismiss
		// is only printed.
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void toast(final String msg) {
		// Posts to the UI thread so the toast can be requested from any thread; 2000 is passed as
		// the duration argument.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, msg, 2000).show();
			}
		});
	}

}
