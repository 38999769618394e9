/*
 * Stand-in for the China Telecom store's billing activity (outside code). It charges nothing:
 * started for a result, it answers at once with extra "resultCode" 3 (cancelled), so no order is
 * ever paid here. The real one answers 0 when paid, 3 when cancelled, anything else on failure.
 */
package com.estore.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CTEStoreSDKActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent answer = new Intent();
        answer.putExtra("resultCode", 3);
        setResult(RESULT_CANCELED, answer);
        finish();
    }
}
