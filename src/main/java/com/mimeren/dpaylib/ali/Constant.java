package com.mimeren.dpaylib.ali;

import java.util.HashMap;
import java.util.Map;

/**
 * Alipay answer codes and the key that checks the answers' signs.
 */
public class Constant {

    /**
     * Messages for the resultStatus codes that end a payment without success.
     */
    public static final Map<String, String> errMsg = new HashMap<String, String>();

    static {
        errMsg.put("4000", "系统异常");
        errMsg.put("4001", "数据格式不正确");
        errMsg.put("4003", "该用户绑定的支付宝账户被冻结或不允许支付");
        errMsg.put("4004", "该用户已解除绑定");
        errMsg.put("4005", "绑定失败或没有绑定");
        errMsg.put("4006", "订单支付失败");
        errMsg.put("4010", "重新绑定账户");
        errMsg.put("6000", "支付服务正在进行升级操作");
        errMsg.put("6001", "用户中途取消支付操作");
        errMsg.put("6002", "网络连接出错");
    }

    /**
     * The wallet's RSA public key (X.509, Base64) that ResultChecker verifies answers with.
     */
    public static final String ALIPAY_PUBLIC_KEY = "ALIPAY_PUBLIC_KEY_PLACEHOLDER";
}
