package com.cybelix.game.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;

import com.cybelix.game.client.payment.PayOrderManager;
import com.cybelix.game.client.payment.PaymentJavaExports;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Arrays;

@Config(shadows = SmsVerifyTest.Sms.class)
public class SmsVerifyTest extends GameTestBase {
    private static final int PENDING = PayOrderManager.PayOrder_Result_PendingOK;

    /** SmsManager.divideMessage asks the phone's SMS service, which Robolectric lacks. */
    @Implements(SmsManager.class)
    public static class Sms extends ShadowSmsManager {
        @Implementation
        protected ArrayList<String> divideMessage(String text) {
            return new ArrayList<String>(Arrays.asList(text));
        }
    }

    private static ShadowSmsManager sms() {
        return shadowOf(AppConfig.getInstance().getAppContext().getSystemService(SmsManager.class));
    }

    @Test
    public void pendingResultSendsTheVerificationSms() throws Exception {
        GameActivityBase game = startGame();
        PaymentJavaExports.payByProvider(22, buy("123:tn5:13800000000"));
        engine(0);
        game.onActivityResult(22, 0, new Intent().putExtra("resultCode", 0));
        engine(1);

        ShadowSmsManager.TextMultipartParams sent = sms().getLastSentMultipartTextMessageParams();
        assertEquals("13800000000", sent.getDestinationAddress());
        String text = String.join("", sent.getParts());
        assertTrue(text, text.startsWith("P.S#10001#42#123:") && text.contains("Cybelix"));
    }

    @Test
    public void onlyAPendingResultFromTheSameProviderSends() {
        startGame();
        PayOrderManager.pendingSecurityVerify(22, buy("9:tn:555"));
        PayOrderManager.paymentSecurityVerify(24, PENDING);
        PayOrderManager.paymentSecurityVerify(22, PENDING | 1);
        PayOrderManager.paymentSecurityVerify(22, PENDING);
        PayOrderManager.pendingSecurityVerify(22, buy("9"));
        PayOrderManager.paymentSecurityVerify(22, PENDING);
        assertNull(sms().getLastSentMultipartTextMessageParams());

        PayOrderManager.pendingSecurityVerify(22, buy("9:tn:555"));
        PayOrderManager.paymentSecurityVerify(24, PayOrderManager.PayOrder_Result_Cancelled);
        PayOrderManager.paymentSecurityVerify(22, PENDING);
        assertEquals("555", sms().getLastSentMultipartTextMessageParams().getDestinationAddress());
    }
}
