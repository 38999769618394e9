/*
 * Runs Alipay SDK calls on background threads and reports their outcome through a static Handler.
 * pay hands the order string to PayTask.pay and posts the raw result string as an SDK_PAY_FLAG
 * message. The handler wraps that string in PayResult and shows a toast chosen by its status. All
 * state is static, so the constructor must run first to set mActivity, and a later instance
 * replaces the activity used by every pending call.
 */
package com.mimeren.dpaylib.providers;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

public class AliWallet {
	
	private static final String TAG = AliWallet.class.getSimpleName();
	
	/**
	 * Shared by both worker runnables and the handler's toasts; stays null until an AliWallet is
	 * constructed.
	 */
	public static Activity mActivity = null;
	
	public AliWallet(Activity activity) {
		mActivity = activity;
	}
	
	
	private static final int SDK_PAY_FLAG = 1;
	
	private static final int SDK_CHECK_FLAG = 2;
	
	/**
	 * Created when the class loads, so it binds to the looper of the thread that first touches
	 * AliWallet.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签
	     		String resultInfo = payResult.getResult();
	     		
	     		Log.e(TAG, "resultInfo:" + resultInfo);

	     		String resultStatus = payResult.getResultStatus();
				Log.e(TAG, "resultStatus:" + resultStatus);
	     		
	     		// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(mActivity, "支付成功",
							Toast.LENGTH_SHORT).show();
				} else if(TextUtils.equals(resultStatus, "8000")){
					// “8000”代表支付结果还在等待确认
					Toast.makeText(mActivity, "支付结果确认中",
							Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(mActivity, "支付失败",
							Toast.LENGTH_SHORT).show();
				}
				
				break;
			}
			
			default:
				break;
			}
		}
	};
	
	/**
	 * Spawns a thread because checkAccountIfExist is a blocking SDK call; its Boolean result is
	 * posted under SDK_CHECK_FLAG.
	 */
	public static void check() {
		Runnable checkRunnable = new Runnable() {
			
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask(mActivity);
				// 调用查询接口，获取查询结果
				boolean isExist = payTask.checkAccountIfExist();
				
				Message msg = new Message();
				msg.what = SDK_CHECK_FLAG;
				msg.obj = isExist;
				mHandler.sendMessage(msg);
			}
		};
		
		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();
	}
	
	/**
	 * The call returns at once; msg goes to PayTask.pay unchanged, and the outcome arrives later
	 * through mHandler.
	 */
	public static void pay(final String msg) {
        
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(mActivity);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(msg);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		
		// 在后台线程中调用支付接口
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}	

}
