/*
 * Runs Dpay against a local DpayServer and stub wallet SDKs under Robolectric, and checks the pay
 * requests it builds, the pay page it opens in a dialog's WebView and what it reports through
 * Dpay.Callback. Tests press links on the page by calling the page's WebViewClient directly, and
 * they read the results from the server's request log, the last loaded URL, toasts, alert dialogs
 * and the reports list. Library work that completes later is awaited by pumping the main looper in
 * idle or waitFor. setUp resets every static the library and stubs keep (needUpmPay, PayTask's
 * answer, WXAPIFactory, WeiXinPay's registration flag), because these outlive a single test.
 */
package com.mimeren.dpaylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.mimeren.dpaylib.providers.WeiXinPay;
import com.mimeren.dpaylib.standin.DpayServer;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// The library runs in a plain activity and application, apart from the game's.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DpayTest {
    private static final String KEY = "key1";

    private DpayServer server;
    private String url;
    private Activity activity;
    private Dpay dpay;
    private WebView page;
    /**
     * The null argument becomes the empty order_end_url in the pay URL, and 1999 becomes
     * original_money=19.99.
     */
    private final Order order = new Order("o1", "u1", "g1", "金 coins", 2, 1999, "n&o=1 p",
            "http://127.0.0.1/notify", null, "s1");
    /** OrderStates from onPayFinished and Orders from onPayUIDismissed, in order. */
    private final List<Object> reports = new ArrayList<Object>();
    private final Dpay.Callback callback = new Dpay.Callback() {
        public void onPayFinished(OrderState orderState) {
            reports.add(orderState);
        }

        public void onPayUIDismissed(Order dismissed) {
            reports.add(dismissed);
        }
    };

    @Before
    public void setUp() throws Exception {
        // KEY is the key the server's replies verify against; checkOrderVerifiesTheReply passes
        // with it and fails with any other key.
        server = new DpayServer(0, KEY);
        server.start();
        url = server.getUrl();
        Dpay.needUpmPay = false;
        PayTask.setAnswer(null);
        WXAPIFactory.reset();
        // WeiXinPay remembers a successful WeChat registration in a static field. Clearing it lets
        // each test register anew, and the refused registration in
        // weixinpayFailuresReportPaymentFailed depends on that.
        Field registered = WeiXinPay.class.getDeclaredField("isRegistedSuccess");
        registered.setAccessible(true);
        registered.set(null, false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dpay = new Dpay("dev1", "app1", activity, callback);
        dpay.setDpayServer(url);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // A German device writes 19,99; the library is loaded afresh in that locale.
    @Test
    @Config(qualifiers = "de-rDE", instrumentedPackages = "com.mimeren.dpaylib")
    public void orderOpensThePayPage() {
        assertTrue(Dpay.isNeedUpmPay());
        // Neither a null nor an empty channel list opens a pay dialog.
        dpay.order(order, null);
        dpay.order(order, new String[0]);
        idle();
        assertNull(ShadowDialog.getLatestDialog());

        openPage("tenpay", "pay19-mobile");
        // The money is written with a dot even in the German locale: 1999 gives 19.99, not 19,99.
        // Values are form-encoded (金 as %E9%87%91, a space as +, & and = escaped), and the
        // channels are joined by an encoded comma.
        assertEquals(url + "pay?dev_id=dev1&app_id=app1&uid=u1&goods_id=g1&goods_count=2"
                + "&goods_name=%E9%87%91+coins&original_money=19.99&note=n%26o%3D1+p&coo_id=o1"
                + "&notify_url=http%3A%2F%2F127.0.0.1%2Fnotify&order_end_url=&sign=s1&version=v1.1"
                + "&channels=tenpay%2Cpay19-mobile", loaded());
    }

    @Test
    public void payPageStartsAlipayAndTenpay() {
        openPage("tenpay");
        installAlipayService();
        // With the Alipay service installed, PayTask's default answer of 6001 "user cancelled"
        // turns into the alipay/fail page, with its code and memo as query values.
        link(alipayLink());
        waitFor(() -> loaded().startsWith(url + "alipay/fail"));
        assertEquals(url + "alipay/fail?code=6001&msg=user+cancelled", loaded());

        // The tenpay link carries a token URL; the library must request it from the server
        // (checked below) before it loads tenpay/fail.
        link(url + "tenpay/pay?url=" + Util.encode(url + "tenpay/token?bargainor_id=b1&coo_id=o1"));
        waitFor(() -> loaded().startsWith(url + "tenpay/fail"));
        assertEquals(url + "tenpay/fail?result=-1", loaded());
        assertTrue(server.getRequests().contains("tenpay/token?bargainor_id=b1&coo_id=o1"));
    }

    @Test
    public void alipayAnswerRules() {
        openPage("tenpay");
        installAlipayService();
        String page = loaded();
        // A bad sign or a missing marker only tells the user; no page is loaded.
        PayTask.setAnswer("resultStatus={9000};memo={};result={a=\"1\"&success=\"true\"&sign_type=\"RSA\"&sign=\"AAAA\"}");
        link(alipayLink());
        waitFor(() -> "您的订单信息已被非法篡改。".equals(alertMessage()));
        String noMemo = "resultStatus={9000};result={}";
        PayTask.setAnswer(noMemo);
        link(alipayLink());
        waitFor(() -> noMemo.equals(alertMessage()));
        assertEquals(page, loaded());
    }

    @Test
    public void alipayGoesToTheWallet() {
        // Alipay as the only channel opens no dialog; the failure is shown as a toast instead.
        dpay.order(order, new String[] {"alipay"});
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.getRequests().get(0).endsWith("&channels=alipay"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void alipayautoTakesThePlaceOfAlipay() {
        // The first alipay is dropped and alipayauto is sent as alipay in its own place:
        // alipay,tenpay,alipayauto,pay19-game becomes tenpay,alipay,pay19-game.
        dpay.order(order, new String[] {"alipay", "tenpay", "alipayauto", "pay19-game"});
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(server.getRequests().get(0).endsWith("&channels=tenpay%2Calipay%2Cpay19-game"));
    }

    @Test
    public void weixinpayAloneSendsAPayReq() {
        // The weixinpay channel is sent as wechatpayv3. The prepay id in the PayReq comes from the
        // server's reply for order o1.
        dpay.order(order, new String[] {"weixinpay"});
        waitFor(() -> WXAPIFactory.getLastReq() != null);
        PayReq req = WXAPIFactory.getLastReq();
        assertEquals("prepay-o1", req.prepayId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertTrue(server.getRequests().get(0).endsWith("&channels=wechatpayv3"));
    }

    @Test
    public void weixinpayFailuresReportPaymentFailed() {
        // A WeChat API level one below the pay minimum is reported as ERROR_FAILED, and a
        // PAYMENT_FAILED notice is sent to the server.
        WXAPIFactory.setSupportApi(WXAPIFactory.PAY_SUPPORTED_API - 1);
        dpay.order(order, new String[] {"weixinpay"});
        waitFor(() -> reports.size() == 1);
        assertEquals(OrderState.ERROR_FAILED, ((OrderState) reports.get(0)).getErrCode());
        waitFor(() -> server.getRequests().contains("wechatpayv3/fail?result=PAYMENT_FAILED&coo_id=o1"));

        // An HTTP failure: the prepay path answers 404 under this base URL.
        WXAPIFactory.reset();
        // The failure notice goes under the same broken base URL, so it is logged as
        // none/wechatpayv3/fail.
        dpay.setDpayServer(url + "none/");
        dpay.order(order, new String[] {"weixinpay"});
        waitFor(() -> reports.size() == 2);
        assertEquals(OrderState.ERROR_FAILED, ((OrderState) reports.get(1)).getErrCode());
        waitFor(() -> server.getRequests().contains("none/wechatpayv3/fail?result=PAYMENT_FAILED&coo_id=o1"));
        assertNull(WXAPIFactory.getLastReq());

        // WeChat refuses to register the app: failed, and no pay request follows.
        WXAPIFactory.setRegisterResult(false);
        dpay.setDpayServer(url);
        dpay.order(order, new String[] {"weixinpay"});
        waitFor(() -> reports.size() == 3);
        assertEquals(OrderState.ERROR_FAILED, ((OrderState) reports.get(2)).getErrCode());
        assertNull(WXAPIFactory.getLastReq());
    }

    @Test
    public void pageEndReportsStateAndClosing() {
        // pay_status 2 in the end link's state is reported as STATUS_PROCESSING. That report
        // carries the caller's own Order as its origin, and the dismissal report follows with that
        // same Order.
        openPage("tenpay");
        Dialog first = ShadowDialog.getLatestDialog();
        String state = "{\"error_code\":1,\"error_desc\":\"\",\"coo_id\":\"o1\",\"pay_status\":2}";
        link(url + "end?state=" + Util.encode(state));
        idle();
        assertEquals(2, reports.size());
        OrderState reported = (OrderState) reports.get(0);
        assertSame(order, reported.getOriginOrder());
        assertEquals("o1", reported.getOrder().getId());
        assertEquals(OrderState.STATUS_PROCESSING, reported.getStatus());
        assertSame(order, reports.get(1));
        assertFalse(first.isShowing());

        String payUrl = shadowOf(page).getLastLoadedUrl();
        // Calling performOrder after the dialog has closed builds a new dialog whose page reloads
        // the last pay URL. A second call while that dialog is showing creates no further dialog.
        dpay.performOrder();
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(first, again);
        ViewGroup content = again.findViewById(android.R.id.content);
        assertEquals(payUrl, shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
        dpay.performOrder();
        assertSame(again, ShadowDialog.getLatestDialog());
    }

    @Test
    public void checkOrderVerifiesTheReply() throws Exception {
        // The reply is signed with KEY. With any other app key, checkOrder returns ERROR_FAILED
        // with "invalid sign" instead of throwing.
        dpay.setAppKey(KEY);
        OrderState state = dpay.checkOrder("o1");
        assertEquals(OrderState.ERROR_SUCCESS, state.getErrCode());
        assertEquals(OrderState.STATUS_FAIL, state.getStatus());
        assertEquals("o1", state.getOrder().getId());

        dpay.setAppKey("other");
        state = dpay.checkOrder("o1");
        assertEquals(OrderState.ERROR_FAILED, state.getErrCode());
        assertEquals("invalid sign", state.getErrDesc());

        try {
            // A Dpay with neither an app key nor a server set throws NullPointerException from
            // checkOrder.
            new Dpay("dev1", "app1", activity, callback).checkOrder("o1");
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void signStrings() throws Exception {
        dpay.setAppKey("k");
        dpay.checkOrder("o1");
        // Request sign: the parameters sorted by name, then &app_key=k, hashed with MD5.
        assertTrue(server.getRequests().get(0).contains("sign=" + md5("act=1&app_id=app1&coo_id=o1&app_key=k")));

        // Reply sign: every field except error_code, error_desc and sign, sorted and form-encoded
        // ("x y/z" becomes x+y%2Fz), with the key appended with no separator. Changing a to 2
        // breaks the check.
        JSONObject reply = new JSONObject().put("error_code", 1).put("error_desc", "x")
                .put("b", "x y/z").put("a", 1).put("sign", md5("a=1&b=x+y%2Fzk"));
        assertTrue(new OrderState(reply, null, "k").checkSign());
        reply.put("a", 2);
        assertFalse(new OrderState(reply, null, "k").checkSign());
    }

    @Test
    public void orderStateFromAFailedReply() throws Exception {
        // With error_code 3 no order is built and the order money stays 0, although order_money is
        // 5. A reply holding only error_code throws JSONException.
        OrderState failed = new OrderState("{\"error_code\":3,\"error_desc\":\"no\",\"coo_id\":\"o1\",\"order_money\":5}");
        assertEquals("no", failed.getErrDesc());
        assertNull(failed.getOrder());
        assertEquals(0, failed.getOrderMoney());
        try {
            new OrderState("{\"error_code\":1}");
            fail();
        } catch (JSONException expected) {
        }
    }

    /** Opens the order's pay page and keeps its WebView in page. */
    private void openPage(String... channels) {
        dpay.order(order, channels);
        idle();
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        page = (WebView) content.getChildAt(0);
    }

    private String loaded() {
        return shadowOf(page).getLastLoadedUrl();
    }

    private void link(String link) {
        // The client must claim the link (return true); the pay page itself never navigates.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
    }

    private String alipayLink() {
        return url + "alipay/pay?info=" + Util.encode("partner=\"p\"&out_trade_no=\"o1\"");
    }

    private void installAlipayService() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.alipay.android.app";
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * Returns null until an alert dialog has been shown.
     */
    private static String alertMessage() {
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, 100 ms of its clock a step, until the condition holds (at most 5 s). */
    private static void waitFor(BooleanSupplier condition) {
        // Each step advances the looper clock by 100 ms and sleeps 10 ms of real time so that
        // background threads can progress. 500 steps come to about 5 s of real sleep and 50 s of
        // looper time.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Fails the test if the condition still does not hold after the last step.
        assertTrue(condition.getAsBoolean());
    }

    private static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        // BigInteger drops leading zero bytes, so %032x pads the hash back to 32 hex digits.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
