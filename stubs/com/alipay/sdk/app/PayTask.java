/*
 * Stand-in for the Alipay wallet SDK's PayTask (a billing service). It answers every payment as
 * cancelled by the user: resultStatus={6001}. Only a test's own call may change the answer:
 * setAnswer(raw) answers the given text. It holds no wallet key, so no answer of its passes the
 * library's sign check.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static String sAnswer = null;

    public PayTask(Activity activity) {
    }

    /** @param answer the raw answer to give, or null for the default one */
    public static void setAnswer(String answer) {
        sAnswer = answer;
    }

    /** Blocks like the real SDK; call off the UI thread. */
    public String pay(String orderInfo) {
        if (sAnswer != null) {
            return sAnswer;
        }
        return "resultStatus={6001};memo={user cancelled};result={}";
    }

    /** No account is signed in to the stand-in. */
    public boolean checkAccountIfExist() {
        return false;
    }
}
