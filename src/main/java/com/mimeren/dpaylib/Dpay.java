/*
 * Builds a pay-page URL from an Order and starts one of three paths from the Activity:
 * AliHttpHelper, a WeiXinPay object, or a ChildBrowser web view. The constructor reads the
 * channel-id list through ConfigUtils to fill PROVIDER_CHANNEL_MAP and may set the static
 * needUpmPay flag. checkOrder posts a signed query through loadResource and wraps the JSON reply
 * in an OrderState. When a successful reply's sign does not match, checkOrder returns a failed
 * state instead. The id of the last order is kept in a static field shared by all instances.
 */
package com.mimeren.dpaylib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.net.http.AndroidHttpClient;

import com.mimeren.dpaylib.ali.MobileSecurePayHelper;
import com.mimeren.dpaylib.common.ChildBrowser;
import com.mimeren.dpaylib.common.Settings;
import com.mimeren.dpaylib.providers.WeiXinPay;
import com.mimeren.dpaylib.ten.AliHttpHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付主类。
 */

@TargetApi(8)
public class Dpay {
    
    //支付平台常量
    /**
     * 支付平台常量  {@code 手机话费卡}
     */
    public static final String CHANNEL_PAY19_MOBILE      = "pay19-mobile";
    /**
     * 支付平台常量  {@code 游戏点卡}
     */
    public static final String CHANNEL_PAY19_GAME        = "pay19-game";
    /**
     * 支付平台常量  {@code 支付宝网关支付借记卡}
     */
    public static final String CHANNEL_ALIPAY_DEBITCARD  ="alipayweb-debitcard";
    /**
     * 支付平台常量  {@code 支付宝网关支付信用卡}
     */
    public static final String CHANNEL_ALIPAY_CREDITCARD ="alipayweb-creditcard";
    /**
     * 支付平台常量  {@code 支付宝网关支付（仅支持支付宝钱包）}
     */
    public static final String CHANNEL_ALIPAY_AUTO       = "alipayauto";
    /**
     * 支付平台常量  {@code 支付宝网关支付}
     */
    public static final String CHANNEL_ALIPAY            = "alipay";
    /**
     * Used only in order(), which removes it from the channel list whenever CHANNEL_ALIPAY_AUTO is
     * present.
     */
    public static final String CHANNEL_ALIPAY_WEB        = "alipayweb";
    /**
     * 支付常量 {@code 微信支付}
     */
    public static final String CHANNEL_WEIXINPAY         = "weixinpay";

    /**
     * This constant and the two below are placed in PROVIDER_CHANNEL_MAP only by
     * setDpayChannelMapFromProperties, for ids 101 and 106.
     */
    public static final String CHANNEL_TENPAY        = "tenpay";
    public static final String CHANNEL_SFT              = "sft";
    public static final String CHANNEL_WPAY             = "wpay";
    /**
     * Maps a provider key to its channel name. It is filled only during construction, so each
     * instance keeps the set read at that time. An id that repeats puts the same pair again.
     */
    private final Map<String, String> PROVIDER_CHANNEL_MAP = new HashMap<String, String>();

    /**
     * Splits dpay_channels on "|" and maps each known id to one or two provider keys; unknown ids
     * are ignored. Example: "100|106" gives three entries, PayOrder_Dpay_AliPay,
     * PayOrder_Dpay_SFTPay and PayOrder_Dpay_WPay.
     */
    @SuppressLint("NewApi")
    private void setDpayChannelMapFromProperties(Activity activity){
        String dpayChannelData = ConfigUtils.getSharedInstance(activity).getDpayChannels();

        // An empty value, which is also the default when the key is missing, leaves the map empty.
        if(dpayChannelData.isEmpty())
            return;
        String[] dpayChannelArray = dpayChannelData.split("\\|");
        if(dpayChannelArray.length < 1)
            return;
        for (int i=0; i<dpayChannelArray.length; i++)
        {
            // Id 24 adds no map entry. It sets the static needUpmPay flag, which this class never
            // sets back to false.
            if (dpayChannelArray[i].equals("24")) {
                needUpmPay = true;
            }

            if (dpayChannelArray[i].equals("100"))
            {
                PROVIDER_CHANNEL_MAP.put("PayOrder_Dpay_AliPay", CHANNEL_ALIPAY);
            }

            if (dpayChannelArray[i].equals("101"))
            {
                PROVIDER_CHANNEL_MAP.put("PayOrder_Dpay_TenPay", CHANNEL_TENPAY);
            }

            if (dpayChannelArray[i].equals("102"))
            {
                PROVIDER_CHANNEL_MAP.put("PayOrder_Dpay_PhCard", CHANNEL_PAY19_MOBILE);
            }

            if (dpayChannelArray[i].equals("103"))
            {
                PROVIDER_CHANNEL_MAP.put("PayOrder_Dpay_GCard", CHANNEL_PAY19_GAME);
            }

            if (dpayChannelArray[i].equals("104"))
            {
                PROVIDER_CHANNEL_MAP.put("PayOrder_Dpay_CreditCard", CHANNEL_ALIPAY_CREDITCARD);
            }

            if (dpayChannelArray[i].equals("105"))
            {
                PROVIDER_CHANNEL_MAP.put("PayOrder_Dpay_CashCard", CHANNEL_ALIPAY_DEBITCARD);
            }

            if (dpayChannelArray[i].equals("106"))
            {
                 // Id 106 enables two providers at once.
                 PROVIDER_CHANNEL_MAP.put("PayOrder_Dpay_SFTPay", CHANNEL_SFT);
                 PROVIDER_CHANNEL_MAP.put("PayOrder_Dpay_WPay", CHANNEL_WPAY);
            }
        }
    }
    
    /**
     * The channel of a provider named in the map, or null when its id is not in dpay_channels.
     */
    public String getProviderChannel(String provider) {
        return PROVIDER_CHANNEL_MAP.get(provider);
    }

    /**
     * Static, so getCurrentCooId returns the id from the most recent order() call on any instance.
     * It is null before the first call.
     */
    private static String currentCooId;
    /**
     * This flag is set only from id 24 in dpay_channels. It is separate from
     * ConfigUtils.isNeedUpmPay, which returns the need_upmpay string.
     */
    public static boolean needUpmPay=false;

    public static String getCurrentCooId() {
        return currentCooId;
    }

    private void setCureentCooId(String currentCooId) {
        Dpay.currentCooId = currentCooId;
    }

    /**
     * 标记日志输出的标签。
     */
    public static final String TAG = "dpay";
    private Callback callback;
    private Activity activity;
    private String devId;
    private String appId;
    /**
     * While this is null, checkOrder throws NullPointerException before sending anything.
     */
    private String appKey = null;
    
    private MobileSecurePayHelper m_mspHelper=null;
    /**
     * order() sets this field and the next one on every route, and performOrder clears both after
     * one use. The posted Runnables read m_orderUrl when they run, so a second order() before they
     * run makes them use the newer URL.
     */
    private Order m_order = null;
    private String m_orderUrl = null;
    /**
     * Route flags that order() sets. Each is reset after its path starts, mAliWallet only inside
     * its posted Runnable.
     */
    private boolean mAliWallet = false;

    private  boolean mWeiXinPay=false;

    private ProgressDialog mReadingProgress = null;

    /**
     * 联系Dplay服务器的回调。
     */
    public interface Callback {
        /**
         * 支付（充值）完成时的回调函数。
         * @param orderState  订单状态
         */
        public void onPayFinished(OrderState orderState);
        /**
         * 支付界面（Dpay的WebView）被关闭了。
         * @param order  当前的订单
         */
        public void onPayUIDismissed(Order order);
    }

    public static boolean isNeedUpmPay() {
        return needUpmPay;
    }

    /**
     * Dpay的构造函数。
     * <br/>
     * <b>注意：</b>此方法必须在 UI 所在的线程中调用。
     * @param devId   开发者ID
     * @param appId   应用ID
     * @param activity   应用主界面
     * @param callback 连接Dpay服务器的回调
     */
    public Dpay(String devId, String appId, Activity activity, Callback callback) {
        setActivity(activity);
        setCallback(callback);

        // Java assertions are off unless enabled, so a null devId or appId is normally stored as
        // it is.
        assert devId != null;
        this.devId = devId;
        assert appId != null;
        this.appId = appId;

        // ConfigUtils caches the properties in a singleton, so every Dpay instance sees the values
        // loaded on first use.
        setDpayChannelMapFromProperties(activity);
    }

    
    public void setDpayServer(String dpayServer) {
        Settings.setDpayServer(dpayServer);
    }

    public void setDebugMode(boolean isDebug) {
        Settings.setDebugMode(isDebug);
    }
    /**
     * 获取当前的的界面（应用主界面）。
     * @return  当前界面
     */

    public Activity getActivity() {
        return activity;
    }

    /**
     * 设置当前的的界面。
     * @param activity  当前界面
     */
    public void setActivity(Activity activity) {
        assert activity != null;
        this.activity = activity;
    }

    /**
     * 获取联系Dpay服务器的回调。
     * @return  回调
     */
    public Callback getCallback() {
        return callback;
    }

    /**
     * 设置联系Dpay服务器的回调。
     * @param callback  回调
     */
    public void setCallback(Callback callback) {
        assert callback != null;
        this.callback = callback;
    }

    /**
     * 获取开发者ID。
     *
     */
    public String getDevId() {
        return devId;
    }


    /**
     * 获取应用ID。
     *
     */
    public String getAppId() {
        return appId;
    }

    /**
     * 设置Key，这个key用来验证充值完成的结果。
     *
     * @param appKey
     *
     */
    public void setAppKey(String appKey) {
        assert appKey != null;
        this.appKey = appKey;
    }

    /**
     * 获取Key。
     * @return  key
     */
    public String getAppKey() {
        return appKey;
    }

    /**
     * 开启（显示）支付（充值）界面（WebView）。
     * 
     * <br/>
     * <br/>
     * <b>注意：</b>要获取到充值结果，需要设置Callback。并且此函数要在UI线程中调用。 
     * @param order 需要充值的订单。
     * @param channels 充值渠道，为null或空时不发起支付。
     */
        public void order(final Order order, String[] channels) {

            assert order != null;

            // The id is stored before the channel check, so it changes even when no payment
            // starts.
            setCureentCooId(order.getId());
            StringBuilder buff = new StringBuilder();
            buff.append(Settings.getDpayServerUrl() + "pay");
            buff.append('?');
            buff.append("dev_id=");
            buff.append(devId);
            buff.append("&app_id=");
            buff.append(appId);
            buff.append("&uid=");
            buff.append(order.getUid());
            buff.append("&goods_id=");
            buff.append(order.getGoodsId());
            buff.append("&goods_count=");
            buff.append(order.getGoodsCount());
            buff.append("&goods_name=");
            // Only goods_name, note, the two URLs and channels are encoded. The other values are
            // appended as they are.
            buff.append(Util.encode(order.getGoodsName()));
            buff.append("&original_money=");
            buff.append(formatMoney(order.getOriginalMoney()));
            buff.append("&note=");
            buff.append(Util.encode(order.getNote()));
            buff.append("&coo_id=");
            buff.append(order.getId());
            buff.append("&notify_url=");
            buff.append(Util.encode(order.getNotifyUrl()));
            buff.append("&order_end_url=");
            buff.append(Util.encode(order.getOrderEndUrl()));
            buff.append("&sign=");
            buff.append(order.getSign());
            buff.append("&version=v1.1");
            // With null or empty channels the URL is built but nothing is shown, and m_order and
            // m_orderUrl keep their old values.
            if (channels != null && channels.length != 0)
            {
                List<String> arr = new ArrayList<String>(Arrays.asList(channels));
                // The special route applies only when weixinpay is the only channel. Mixed with
                // other channels, it is joined into the list like any other name.
                if(arr.size()==1 && arr.contains(CHANNEL_WEIXINPAY))
                   mWeiXinPay=true;
                // The auto channel replaces the plain and web ones at its own position. Example:
                // from [alipayweb, tenpay, alipayauto], removing alipayweb leaves [tenpay,
                // alipayauto], i is 1, and the result is [tenpay, alipay]. The index is taken
                // after the removals, because an index taken earlier could be past the end of the
                // shortened list.
                if (arr.contains(CHANNEL_ALIPAY_AUTO))
                {
                    arr.remove(CHANNEL_ALIPAY_WEB);
                    arr.remove(CHANNEL_ALIPAY);
                    int i = arr.indexOf(CHANNEL_ALIPAY_AUTO);
                    arr.remove(CHANNEL_ALIPAY_AUTO);
                    arr.add(i, CHANNEL_ALIPAY);
                }
                // After the rewrite above no auto entry remains. So any list holding alipay, given
                // directly or through auto, takes the AliHttpHelper path even when other channels
                // are present.
                if(arr.contains(CHANNEL_ALIPAY_AUTO) || arr.contains(CHANNEL_ALIPAY))
                   mAliWallet=true;
                if (mWeiXinPay)
                {
                    // The server receives the fixed name wechatpayv3, not the caller's weixinpay.
                    buff.append("&channels=");
                    buff.append("wechatpayv3");
                }
                else
                {
                    buff.append("&channels=");
                    buff.append(Util.encode(Util.join(arr, ",")));
                }
                m_order = order;
                m_orderUrl = buff.toString();
                if (mAliWallet)
                {

                    // The AliHttpHelper and browser paths are posted to the UI thread, while the
                    // WeiXinPay path runs on the calling thread with a new object each time.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            AliHttpHelper.DpayAliWalletHttpGet(m_orderUrl,activity);
                            mAliWallet=false;
                        }
                    });
                }
                else if(mWeiXinPay)
                {
                    WeiXinPay weiXinPay=new WeiXinPay(activity,callback);
                    weiXinPay.pay(buff.toString());
                   mWeiXinPay=false;
                }
                else
                {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {

                            // The browser gets the order captured when order() was called, but the
                            // URL as the field holds it at run time.
                            new ChildBrowser(activity, callback, order).showWebPage(m_orderUrl);
                        }
                    });
                }

            }
    }

    /**
     * Shows the stored order once. The fields are then cleared, so a repeat call without a new
     * order() does nothing. Unlike order(), this runs on the calling thread instead of posting to
     * the UI thread.
     */
    public void performOrder() {
        if (m_order !=null && m_orderUrl != null) {
            new ChildBrowser(activity, callback, m_order).showWebPage(m_orderUrl);
            m_order = null;
            m_orderUrl = null;
        }
    }
    
    /**
     * Posts the params as a UTF-8 form to the server URL plus act, then reads the whole body line
     * by line and parses it as one JSON object. Line breaks are dropped while joining the lines.
     * The stream and the client are closed in finally even when execute or parsing throws. Errors
     * from closing are swallowed, so they cannot replace the original exception.
     */
    private JSONObject loadResource(String act, Map<String, String> param) throws IOException, JSONException {

        JSONObject result = null;

        AndroidHttpClient client = AndroidHttpClient.newInstance("android");
        InputStream in = null;
        try {
            StringBuilder buff;
            BufferedReader reader;
            String line;
            HttpPost httpPost = new HttpPost(Settings.getDpayServerUrl() + act);
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            if (param != null) {
                Iterator<Map.Entry<String, String>> it = param.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
            }

            // Added last, so a caller's own "client" key is sent twice rather than replaced.
            params.add(new BasicNameValuePair("client", "android"));
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            HttpResponse response = client.execute(httpPost);
            in = response.getEntity().getContent();
            reader = new BufferedReader(new InputStreamReader(in));
            buff = new StringBuilder("");
            while ((line = reader.readLine()) != null) 
                buff.append(line);
            result = new JSONObject(buff.toString());
        } 
        finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignore) {
                    // ignore exception
                }
            }
            try {
                client.close();
            } catch (Exception ignore) {
                // ignore exception
            }
        }

        return result;
    }
    
    /**
     * 通过Dpay服务器查询订单信息。
     * @param id 订单ID
     * @return  订单状态
     * @throws IOException
     * @throws JSONException
     * @throws ParseException
     */
    public OrderState checkOrder(String id) throws IOException, JSONException, ParseException {

        // The key is part of the signed string, so the check comes before any request is made.
        if (appKey == null)
            throw new NullPointerException("appKey cannot be null");

        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", appId);
        params.put("act", "1");
        params.put("coo_id", id);
        // Only app_id, act and coo_id are signed, with &app_key=<key> appended. sign and version
        // are added afterwards, so they are not covered.
        StringBuilder buff = Util.getSignStr(params);
        buff.append("&app_key=" + appKey);
        String sign = Util.sign(buff.toString());
        params.put("sign", sign);
        params.put("version", "v1.0");
        JSONObject result = loadResource("orderstate", params);
        // No origin order is passed, so getOriginOrder returns null on this path.
        OrderState os = new OrderState(result, null, appKey);
        // Only successful replies are verified, and error replies are returned as they are. A
        // success with a mismatched sign becomes error_code 3 with "invalid sign".
        if (os.getErrCode() == OrderState.ERROR_SUCCESS && !os.checkSign()) {
            JSONObject failed = new JSONObject();
            failed.put("error_code", OrderState.ERROR_FAILED);
            failed.put("error_desc", "invalid sign");
            return new OrderState(failed, null, appKey);
        }
        return os;
    }
    
    /**
     * m is in cents: 1999 gives "19.99", 5 gives "0.05", 0 gives "0.00".
     */
    private String formatMoney(int m) {
        return formatter.format(m / 100.0);
    }

    private boolean isValueExist(String value) {
        Iterator<Map.Entry<String, String>> it = PROVIDER_CHANNEL_MAP.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            if (entry.getKey() != null && entry.getValue() != null && entry.getValue() == value) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Always gives two decimals and at least one integer digit, with a dot in every locale.
     */
    private static DecimalFormat formatter = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
}
