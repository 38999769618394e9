/*
 * Stand-in for the WeChat SDK's factory (a billing app). Its API stands for an installed WeChat
 * that supports payment, registers any app and takes each PayReq without paying: nothing answers
 * it. A test's own calls may set the WeChat API level (setSupportApi) and the registration result
 * (setRegisterResult), and see the last request sent (getLastReq); reset() restores the defaults.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    /** The first API level that supports payment. */
    public static final int PAY_SUPPORTED_API = 570425345;

    private static int sSupportApi = PAY_SUPPORTED_API;
    private static boolean sRegisterResult = true;
    private static PayReq sLastReq;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            public int getWXAppSupportAPI() {
                return sSupportApi;
            }

            public boolean registerApp(String id) {
                return sRegisterResult;
            }

            public boolean sendReq(PayReq req) {
                sLastReq = req;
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

    public static PayReq getLastReq() {
        return sLastReq;
    }

    /** Back to the defaults: payment supported, registration succeeds, nothing sent. */
    public static void reset() {
        sSupportApi = PAY_SUPPORTED_API;
        sRegisterResult = true;
        sLastReq = null;
    }
}
