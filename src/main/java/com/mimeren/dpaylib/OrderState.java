/*
 * Turns a payment-server JSON reply into order status values. error_code and error_desc are always
 * required, and only error_code 1 fills the inner Order and the money, status, date, fail message
 * and sid fields. Money arrives as decimal amounts and is stored as int cents. checkSign rebuilds
 * a signed string from the reply's own keys plus the app key and compares it with the reply's
 * sign. Dpay.checkOrder uses this check to reject successes whose sign does not match.
 */
package com.mimeren.dpaylib;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单状态。
 */
public class OrderState {
    
    /**
     * 帮助选择订单状态判断的常量，表示成功。
     */
    public final static int STATUS_SUCCESS = 1;
    
    /**
     * 帮助选择订单状态判断的常量，表示失败。
     */
    public final static int STATUS_FAIL = 0;
    
    /**
     * 帮助选择订单状态判断的常量，表示处理中。
     */
    public final static int STATUS_PROCESSING = 2;

    /**
     * 取订单error_code的值，表示错误码。  操作成功
     */
    public final static int ERROR_SUCCESS = 1;
    /**
     * 取订单error_code的值，表示错误码。  用户取消
     */
    public final static int ERROR_USER_CANCEL = 2;
    /**
     * 取订单error_code的值，表示错误码。  处理失败
     */
    public final static int ERROR_FAILED = 3;

    /**
     * Parses create_time with the default time zone and locale.
     */
    private static DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    private Order originOrder;
    /**
     * Stays null unless error_code is 1, and so do the fields below it.
     */
    private Order order = null;
    private int orderMoney;
    private int leftMoney;
    private int status;
    private Date payDate;
    private int errCode;
    private String errDesc;
    private String failMsg;
    private String sid;
    private String appKey;
    /**
     * Kept whole because checkSign signs every key in the reply, not only the parsed ones.
     */
    private JSONObject resultState;

    
    OrderState(JSONObject state, Order originOrder, String appKey) throws JSONException, ParseException {
        this.appKey = appKey;
        this.originOrder = originOrder;
        this.resultState = state;

        // getInt and getString throw JSONException for a missing key, so every reply must carry
        // both fields.
        errCode = state.getInt("error_code");
        errDesc = state.getString("error_desc");
        if (errCode == OrderState.ERROR_SUCCESS) {
            order = new Order();
            // optInt and optString give 0 and "" for missing keys. Order's setters only assert, so
            // these values are stored when assertions are off.
            order.setGoodsCount(state.optInt("goods_count"));
            order.setGoodsId(state.optString("goods_id"));
            order.setGoodsName(state.optString("goods_name"));
            order.setId(state.optString("coo_id"));
            order.setNote(state.optString("note"));
            order.setOrderEndUrl(state.optString("end_url"));
            // Decimal to cents by multiplying and truncating: 12.5 gives 1250. A missing value
            // gives NaN, which the int cast turns into 0.
            order.setOriginalMoney((int) (state.optDouble("original_money") * 100));
            order.setUid(state.optString("uid"));
            
            leftMoney = (int) (state.optDouble("left_money") * 100);
            status = state.optInt("pay_status");
            // Only a non-empty value is parsed. A value that does not match the pattern throws
            // ParseException out of the constructor.
            if (!state.optString("create_time").isEmpty())
                payDate = format.parse(state.optString("create_time"));
            failMsg = state.optString("fail_msg");
            orderMoney = (int) (state.optDouble("order_money") * 100);
            sid = state.optString("sid");
        }
    }

    /**
     * 订单状态的构造函数。
     * @param stateJson 状态JSON字符串
     * @param order 需要状态的订单
     * @param appKey 应用Key，用于验证最终的订单
     * @throws JSONException
     * @throws ParseException
     */
    public OrderState(String stateJson, Order order, String appKey) throws JSONException, ParseException {
        this(new JSONObject(stateJson), order, appKey);
    }

    OrderState(String stateJson) throws JSONException, ParseException {
        this(new JSONObject(stateJson), null, null);
    }

    /**
     * 订单状态的构造函数。
     * @param stateJson 状态JSONObject对象
     * @throws JSONException
     * @throws ParseException
     */
    public OrderState(JSONObject stateJson) throws JSONException, ParseException {
        this(stateJson, null, null);
    }

    /**
     * 验证订单的合法性。
     * @return 签名一致返回true，否则返回false。
     * @throws JSONException JSONException异常
     */
    boolean checkSign() throws JSONException {
        // Keeps all keys except sign, error_code and error_desc, sorts them, and joins them as
        // key=encoded value with "&". The app key is then appended with no separator. Example:
        // keys {uid, coo_id, sign, error_code} give "coo_id=<v>&uid=<v>" followed by the key.
        Iterator<String> it = resultState.keys();
        ArrayList<String> keys = new ArrayList<String>();
        while(it.hasNext()) {
            keys.add(it.next());
        }
        keys.remove("sign");
        keys.remove("error_code");
        keys.remove("error_desc");
        String[] strKeys = keys.toArray(new String[0]);
        Arrays.sort(strKeys);
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < strKeys.length; i++) {
            if(i != 0) {
                sb.append("&");
            }
            sb.append(strKeys[i]);
            sb.append("=");
            sb.append(Util.encode(resultState.getString(strKeys[i])));
        }
        sb.append(appKey);
        String toSign = sb.toString();
        String hash = Util.sign(toSign);
        // getString throws JSONException when sign is absent, so a reply without one makes the
        // call throw instead of returning false.
        String sign = resultState.getString("sign");
        Log.d("orderstate", "hash: " + hash + ", server_sign: " + sign);
        return sign.equals(hash);
    }

    /**
     * 获取源订单。对于查询而言，没有源订单，返回{@code null}。
     * @return 源订单
     */
    public Order getOriginOrder() {
        return originOrder;
    }

    /**
     * 获取订单。
     * @return 订单
     */
    public Order getOrder() {
        return order;
    }

    /**
     *  获取订单金额（单位为：分）。
     * @return 订单金额
     */
    public int getOrderMoney() {
        return orderMoney;
    }

    /**
     * 获取剩余的金额（单位为：分）。
     * @return 剩余金额
     */
    public int getLeftMoney() {
        return leftMoney;
    }

    /**
     * 获取订单的状态。参考状态的常量：
     * {@link #STATUS_SUCCESS}
     * {@link #STATUS_FAIL}
     * {@link #STATUS_PROCESSING}
     * 
     * @return 订单状态
     */
    public int getStatus() {
        return status;
    }

    /**
     * 获取订单的创建时间。
     * @return 订单创建时间
     */
    public Date getPayDate() {
        return payDate;
    }

    /**
     * 获取此状态得到的错误码。
     * @return 错误码
     */
    public int getErrCode() {
        return errCode;
    }

    /**
     * 获取此状态得到的错误描述。
     * @return 错误描述
     */
    public String getErrDesc() {
        return errDesc;
    }

    /**
     * 获取订单失败时的失败描述。
     * @return 失败描述
     */
    public String getFailMsg() {
        return failMsg;
    }
}
