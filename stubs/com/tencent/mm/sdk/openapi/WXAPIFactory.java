/*
 * Stand-in for the WeChat SDK's factory (a billing app). Its API stands for an installed WeChat
 * that supports payment and registers any app. It answers each PayReq without paying, as WeChat
 * does: it starts the app's <package>.wxapi.WXPayEntryActivity with the answer, which
 * handleIntent hands to the activity's handler (by default the user cancelled). A test's own
 * calls may set the WeChat API level (setSupportApi), the registration result
 * (setRegisterResult) and the answer (setPayAnswer), and see the last request sent (getLastReq);
 * reset() restores the defaults.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    /** The first API level that supports payment. */
    public static final int PAY_SUPPORTED_API = 570425345;

    /** The extra of the started activity's intent that holds the answer's error code. */
    private static final String EXTRA_ERR_CODE = "standin_wx_err_code";

    private static int sSupportApi = PAY_SUPPORTED_API;
    private static boolean sRegisterResult = true;
    private static int sPayAnswer = BaseResp.ErrCode.ERR_USER_CANCEL;
    private static PayReq sLastReq;

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            public int getWXAppSupportAPI() {
                return sSupportApi;
            }

            public boolean registerApp(String id) {
                return sRegisterResult;
            }

            public boolean sendReq(PayReq req) {
                sLastReq = req;
                String packageName = context.getPackageName();
                Intent answer = new Intent().setClassName(packageName, packageName + ".wxapi.WXPayEntryActivity")
                        .putExtra(EXTRA_ERR_CODE, sPayAnswer)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(answer);
                return true;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
                handler.onResp(resp);
                return true;
            }
        };
    }

    public static void setSupportApi(int api) {
        sSupportApi = api;
    }

    public static void setRegisterResult(boolean result) {
        sRegisterResult = result;
    }

    /** The error code of the next answers: BaseResp.ErrCode.ERR_OK (paid), ERR_USER_CANCEL, ERR_COMM. */
    public static void setPayAnswer(int errCode) {
        sPayAnswer = errCode;
    }

    public static PayReq getLastReq() {
        return sLastReq;
    }

    /** Back to the defaults: payment supported, registration succeeds, answers cancelled, nothing sent. */
    public static void reset() {
        sSupportApi = PAY_SUPPORTED_API;
        sRegisterResult = true;
        sPayAnswer = BaseResp.ErrCode.ERR_USER_CANCEL;
        sLastReq = null;
    }
}
