/*
 * Stand-in for the UnionPay plug-in's pay activity (outside code). It charges nothing: started
 * for a result, it answers at once with extra "pay_result" "cancel". The real one answers
 * "success", "fail" or "cancel".
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent answer = new Intent();
        answer.putExtra("pay_result", "cancel");
        setResult(RESULT_CANCELED, answer);
        finish();
    }
}
