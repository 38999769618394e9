/*
 * Checks the verification text that follows a payment: paying registers the order as waiting, and
 * a pending-OK result from that same provider sends a text to the number carried in the order
 * string.
 */
package com.cybelix.game.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;

import com.cybelix.game.client.payment.BuyInfo;
import com.cybelix.game.client.payment.PayOrderManager;
import com.cybelix.game.client.payment.PaymentJavaExports;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Arrays;

public class SmsVerifyTest extends GameTestBase {
    private static final int PENDING = PayOrderManager.PayOrder_Result_PendingOK;

    /**
     * Shadow of the app context's SmsManager, where each sent text is recorded.
     */
    private static ShadowSmsManager sms() {
        return shadowOf(AppConfig.getInstance().getAppContext().getSystemService(SmsManager.class));
    }

    @Test
    public void paidResultSendsTheVerificationSmsAndReachesTheEngine() throws Exception {
        GameActivityBase game = startGame();
        BuyInfo buy = new BuyInfo("8813:tn9:13900000001", 77, "KEYX|APPY|CODEZ", "Coins", 2.5, 4);
        PaymentJavaExports.payByProvider(22, buy);
        engine(0);
        // Result code 3 is not a payment, so the engine gets 2 and no text is sent.
        game.onActivityResult(22, 0, new Intent().putExtra("resultCode", 3));
        engine(1);
        assertNull(sms().getLastSentTextMessageParams());

        PaymentJavaExports.payByProvider(22, buy);
        engine(1);
        game.onActivityResult(22, 0, new Intent().putExtra("resultCode", 0));
        assertEquals(Arrays.asList("pay 22 2", "pay 22 " + PENDING), engine(2));
        ShadowSmsManager.TextSmsParams sent = sms().getLastSentTextMessageParams();
        // The number is the third colon-separated field of "8813:tn9:13900000001"; the text
        // carries 77 and the first field, 8813.
        assertEquals("13900000001", sent.getDestinationAddress());
        assertEquals("P.S#10001#77#8813:本条为Cybelix安全支付验证短信，不会产生任何额外费用。", sent.getText());
    }

    @Test
    public void onlyAPendingResultFromTheSameProviderSends() {
        startGame();
        PayOrderManager.pendingSecurityVerify(22, buy("9:tn:555"));
        PayOrderManager.paymentSecurityVerify(24, PENDING);
        PayOrderManager.paymentSecurityVerify(22, PENDING | 1);
        // The other provider's result, a code combined with 1, and then even an exact pending
        // result from 22 send nothing.
        PayOrderManager.paymentSecurityVerify(22, PENDING);
        // An order string with no colon-separated number leaves nothing to send to.
        PayOrderManager.pendingSecurityVerify(22, buy("9"));
        PayOrderManager.paymentSecurityVerify(22, PENDING);
        assertNull(sms().getLastSentTextMessageParams());

        PayOrderManager.pendingSecurityVerify(22, buy("9:tn:555"));
        // A cancelled result from another provider leaves provider 22's waiting order in place.
        PayOrderManager.paymentSecurityVerify(24, PayOrderManager.PayOrder_Result_Cancelled);
        PayOrderManager.paymentSecurityVerify(22, PENDING);
        assertEquals("555", sms().getLastSentTextMessageParams().getDestinationAddress());
    }
}
