/*
 * Drives the payment exports inside a started game: paying with a provider id opens that
 * provider's billing screen, and that screen's result, or a provider's own callback, reaches the
 * engine as a "pay <provider> <result>" entry. billingAnswers runs the opened activity for real
 * and feeds its answer back to the game, so a test checks both which screen opened and what the
 * engine saw. Results find their provider by request code, and a provider that fails to load
 * leaves the others working.
 */
package com.cybelix.game.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cybelix.game.client.payment.PayOrderManager;
import com.cybelix.game.client.payment.PaymentJavaExports;
import com.cybelix.game.client.payment.provider.MMBillingPaySDK;
import com.estore.ui.CTEStoreSDKActivity;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashMap;

public class PayByProviderTest extends GameTestBase {
    /**
     * The engine result for a successful payment in every provider's answer below; unsuccessful
     * answers show up as 1 or 2.
     */
    private static final int PAID = PayOrderManager.PayOrder_Result_PendingOK;

    /** Lets the started billing activity answer and hands its answer back to the game. */
    private static void billingAnswers(GameActivityBase game, Class<?> expected) {
        // Each call takes one start off the game's record, and the assertion fails if the game
        // opened a different screen. Setting up that activity with the same intent lets it produce
        // its own result code and data, which are then handed back under the original request
        // code.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        Activity billing = Robolectric.buildActivity(expected.asSubclass(Activity.class), started.intent)
                .setup().get();
        shadowOf(game).receiveResult(started.intent, shadowOf(billing).getResultCode(),
                shadowOf(billing).getResultIntent());
    }

    /**
     * Puts one extra in a fresh Intent: an Integer goes in as an int extra and anything else is
     * cast to String, so answer("resultCode", 3) gives an int 3 and answer("pay_result", "fail") a
     * string.
     */
    private static Intent answer(String key, Object value) {
        Intent data = new Intent();
        return value instanceof Integer ? data.putExtra(key, (Integer) value) : data.putExtra(key, (String) value);
    }

    @Test
    public void eachProviderStartsAndItsAnswerReachesTheEngine() throws Exception {
        GameActivityBase game = startGame();
        PaymentJavaExports.payByProvider(22, buy("123:tn5:555"));
        // Nothing reaches the engine until the billing screen answers.
        engine(0);
        billingAnswers(game, CTEStoreSDKActivity.class);
        PaymentJavaExports.payByProvider(24, buy("123:tn5:555"));
        engine(1);
        billingAnswers(game, PayActivity.class);
        // Provider 20 answers at once, without a screen, so the count goes straight to three.
        PaymentJavaExports.payByProvider(20, buy("123:tn5:555"));
        engine(3);

        // Provider 0 opens no screen, leaves no order waiting for verification and adds nothing
        // for the engine.
        PaymentJavaExports.payByProvider(0, buy("123:tn5:555"));
        engine(3);
        assertNull(getStatic(PayOrderManager.class, "pendingVerify"));
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertEquals(Arrays.asList("pay 22 2", "pay 24 2", "pay 20 2"), engine(3));
    }

    @Test
    public void eachProvidersResultCodes() throws Exception {
        GameActivityBase game = startGame();
        // Provider 22 reads an int resultCode: 0 is paid, 3 and missing data give 2, and 7 gives
        // 1.
        game.onActivityResult(22, 0, answer("resultCode", 0));
        game.onActivityResult(22, 0, answer("resultCode", 3));
        game.onActivityResult(22, 0, answer("resultCode", 7));
        game.onActivityResult(22, 0, null);
        // Request code 10 belongs to provider 24, which reads a pay_result string; with no data at
        // all it sends nothing, which is why only three provider-24 entries appear.
        game.onActivityResult(10, 0, answer("pay_result", "success"));
        game.onActivityResult(10, 0, answer("pay_result", "fail"));
        game.onActivityResult(10, 0, answer("pay_result", "cancel"));
        game.onActivityResult(10, 0, null);
        HashMap<String, Object> receipt = new HashMap<String, Object>();
        receipt.put("OrderId", "mm-77");
        MMBillingPaySDK.getInstance().onBillingFinish("1090003", receipt);
        MMBillingPaySDK.getInstance().onBillingFinish("1030008", null);
        MMBillingPaySDK.getInstance().onBillingFinish("1030009", null);

        assertEquals(Arrays.asList("pay 22 " + PAID, "pay 22 2", "pay 22 1", "pay 22 2", "pay 24 " + PAID,
                "pay 24 1", "pay 24 2", "pay 20 " + PAID, "pay 20 2", "pay 20 1"), engine(10));
    }

    @Test
    public void resultsRouteByRequestCode() throws Exception {
        GameActivityBase game = startGame();
        // With this setting requests 10 and 11 both go to provider 24, while 12 and 23 match no
        // provider and reach nothing.
        settings().setProperty("Payorder_UpmpPay.RequestCodes", "10,11");
        game.onActivityResult(23, 0, answer("resultCode", 0));
        game.onActivityResult(22, 0, answer("resultCode", 3));
        game.onActivityResult(12, 0, answer("pay_result", "fail"));
        game.onActivityResult(11, 0, answer("pay_result", "fail"));
        assertEquals(Arrays.asList("pay 22 2", "pay 24 1"), engine(2));

        // Before any payment listener is added, no provider claims a result.
        setStatic(PaymentJavaExports.class, "paymentListener", null);
        assertFalse(PaymentJavaExports.onActivityResult(22, 0, answer("resultCode", 3)));
    }

    @Test
    public void aBrokenProviderLeavesTheOthersRegisteredAndStillAnswers() throws Exception {
        // CTEStore's class is missing, and MM billing is never initialised.
        settings().setProperty("PayOrder_CTEStore.PaymentClass", "com.cybelix.game.client.payment.provider.Missing");
        settings().remove("PayOrder_MMBilling.InitClass");
        setStatic(MMBillingPaySDK.class, "iapPayment", null);
        GameActivityBase game = startGame();
        PaymentJavaExports.payByProvider(24, buy("123:tn5:555"));
        engine(0);
        billingAnswers(game, PayActivity.class);
        PaymentJavaExports.payByProvider(20, buy("123:tn5:555"));
        // Provider 24 still opens its screen and answers, and provider 20 answers 1 at once.
        assertEquals(Arrays.asList("pay 24 2", "pay 20 1"), engine(2));
    }
}
