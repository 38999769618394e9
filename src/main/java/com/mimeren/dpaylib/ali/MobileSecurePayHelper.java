package com.mimeren.dpaylib.ali;

import android.app.Activity;

import com.mimeren.dpaylib.providers.Alipay;

/**
 * Checks that the Alipay secure-pay service is on the device before a payment.
 */
public class MobileSecurePayHelper {

    private final Activity mActivity;

    public MobileSecurePayHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * @return true when the service is installed; otherwise the user is asked to install it.
     */
    public boolean detectMobile_sp() {
        boolean isExist = Alipay.isMobile_spExist(mActivity);
        if (!isExist) {
            BaseHelper.showDialog(mActivity, "提示", "请先安装支付宝安全支付服务，再进行支付。",
                    android.R.drawable.ic_dialog_info);
        }
        return isExist;
    }
}
