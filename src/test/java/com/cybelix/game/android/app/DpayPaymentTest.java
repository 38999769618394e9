/*
 * Drives Dpay payments through the game's payment exports against a local DpayServer, then checks
 * the results the engine receives and the requests the server records. Each test starts the server
 * and points the PaymentDpayServer setting at it, then starts the game through GameTestBase.
 * engine(n) runs the main looper and waits for the engine's nth call, so each payment step is
 * followed by it before results are asserted.
 */
package com.cybelix.game.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cybelix.game.client.payment.BuyInfo;
import com.cybelix.game.client.payment.PaymentJavaExports;
import com.cybelix.game.client.payment.provider.DpayPaySDK;
import com.cybelix.game.wxapi.WXPayEntryActivity;
import com.mimeren.dpaylib.Dpay;
import com.mimeren.dpaylib.OrderState;
import com.mimeren.dpaylib.Util;
import com.mimeren.dpaylib.standin.DpayServer;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class DpayPaymentTest extends GameTestBase {
    /**
     * The engine result expected when the order state has error_code 1 with pay_status 1 or 2, and
     * when WeChat answers ERR_OK.
     */
    private static final String PAID = "16777216";
    /**
     * The pay URL below carries 77 from the first argument as coo_id, 42 as uid, 3 as goods_count
     * and 1.15 times 3 = 3.45 as original_money.
     */
    private final BuyInfo buy = new BuyInfo("77:x:555", 42, "gem10", "Gems", 1.15, 3);
    private DpayServer server;

    @Before
    public void startServer() throws Exception {
        server = new DpayServer(0, "0123456789abcdef");
        server.start();
        settings().setProperty("PaymentDpayServer", server.getUrl());
        WXAPIFactory.reset();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void setupRegistersDpayForEachDpayProvider() throws Exception {
        // Only two names go in DpayProviders, so just ids 101 and 107 are expected as DpayPaySDK,
        // against 100 to 107 in GameStartTest's default setup.
        settings().setProperty("DpayProviders", "PayOrder_Dpay_TenPay,PayOrder_Dpay_WPay");
        startGame();
        SparseArray<?> listeners = (SparseArray<?>) getStatic(PaymentJavaExports.class, "paymentListener");
        List<String> registered = new ArrayList<String>();
        for (int i = 0; i < listeners.size(); i++) {
            registered.add(listeners.keyAt(i) + " " + ((Class<?>) listeners.valueAt(i)).getSimpleName());
        }
        assertEquals(Arrays.asList("20 MMBillingPaySDK", "22 CTEStorePaySDK", "24 UpmpPaySDK",
                "101 DpayPaySDK", "107 DpayPaySDK"), registered);
    }

    @Test
    public void payByProviderOpensDpayOnItsChannelAndReportsOnce() throws Exception {
        startGame();
        PaymentJavaExports.payByProvider(102, buy);
        engine(0);
        WebView page = page();
        String url = server.getUrl();
        String loaded = shadowOf(page).getLastLoadedUrl();
        // The fixed part is quoted literally and only the 32-hex-digit sign may vary, so any
        // change in field order or values fails here.
        assertTrue(loaded, loaded.matches(Pattern.quote(url
                + "pay?dev_id=1001&app_id=2001&uid=42&goods_id=gem10&goods_count=3&goods_name=Gems"
                + "&original_money=3.45&note=&coo_id=77&notify_url=&order_end_url=&sign=")
                + "[0-9a-f]{32}&version=v1\\.1&channels=pay19-mobile"));
        // The page ends with a state and closes: one result.
        String end = url + "end?state=" + Util.encode("{\"error_code\":1,\"error_desc\":\"\",\"pay_status\":2}");
        // True means ChildBrowser took the end link: it reports the state and dismisses the
        // dialog. The single 102 entry in the final list shows that the dismissal adds no second
        // result.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, end));

        // Closing the page without a state.
        PaymentJavaExports.payByProvider(101, buy);
        engine(1);
        ShadowDialog.getLatestDialog().cancel();
        // The 101 page, cancelled with no state, yields result 2.
        assertEquals(Arrays.asList("pay 102 " + PAID, "pay 101 2"), engine(2));
    }

    @Test
    public void weChatAnswersThroughTheAppsEntryActivity() throws Exception {
        GameActivityBase game = startGame();
        WXAPIFactory.setPayAnswer(BaseResp.ErrCode.ERR_OK);
        new DpayPaySDK(game, 107, buy).payOrder(Dpay.CHANNEL_WEIXINPAY);
        answerWeChat(1);
        WXAPIFactory.reset();
        new DpayPaySDK(game, 107, buy).payOrder(Dpay.CHANNEL_WEIXINPAY);
        answerWeChat(2);
        WXAPIFactory.setPayAnswer(BaseResp.ErrCode.ERR_COMM);
        new DpayPaySDK(game, 107, buy).payOrder(Dpay.CHANNEL_WEIXINPAY);
        answerWeChat(3);

        assertEquals(Arrays.asList("pay 107 " + PAID, "pay 107 2", "pay 107 1"), engine(3));
        // Polls up to 200 times 10 ms until the server has recorded at least six requests, then
        // checks three of them.
        for (int i = 0; i < 200 && server.getRequests().size() < 6; i++) {
            Thread.sleep(10);
        }
        assertTrue(server.getRequests().containsAll(Arrays.asList(
                "wechatpayv3/fail?result=PAYMENT_SUCCESS&coo_id=77",
                "wechatpayv3/fail?result=USER_CANCEL&coo_id=77",
                "wechatpayv3/fail?result=PAYMENT_FAILED&coo_id=77")));
    }

    @Test
    public void orderStatesMapToPayOrderResults() throws Exception {
        GameActivityBase game = startGame();
        // Each entry completes the error_code value. The expected list maps them in order to PAID,
        // 1, PAID, 2 and 1, and the null state after the loop to 3.
        String[] states = {"1,\"pay_status\":1", "1,\"pay_status\":0", "1,\"pay_status\":2", "2", "3"};
        for (String state : states) {
            String json = "{\"error_desc\":\"\",\"error_code\":" + state + "}";
            new DpayPaySDK(game, 104, buy).onPayFinished(new OrderState(json, null, null));
        }
        new DpayPaySDK(game, 104, buy).onPayFinished(null);
        // A provider whose channel is not enabled fails at once.
        DpayPaySDK.onSDKPayment(game, 30, buy);
        assertEquals(Arrays.asList("pay 104 " + PAID, "pay 104 1", "pay 104 " + PAID, "pay 104 2",
                "pay 104 1", "pay 104 3", "pay 30 1"), engine(7));
    }

    /** The WebView of the pay page that Dpay opened last. */
    private static WebView page() {
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // ChildBrowser sets its WebView as the dialog's content view, so it is the first child of
        // android.R.id.content.
        return (WebView) content.getChildAt(0);
    }

    /**
     * Waits for WeChat to start the entry activity, runs it with WeChat's answer and waits for the
     * engine's count-th result (WeiXinPayResult keeps one callback: the next payment replaces it).
     */
    private static void answerWeChat(int count) throws InterruptedException {
        Intent answer = null;
        // Up to 200 rounds of 100 ms on the main looper's clock plus 10 ms of real sleep. If no
        // activity is started, answer stays null and the next line throws.
        for (int i = 0; i < 200 && answer == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            answer = shadowOf(GameActivityBase.getInstance()).getNextStartedActivity();
        }
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        engine(count);
    }
}
