/*
 * Registers login, exit and payment provider classes by name with PaymentJavaExports, then calls
 * each provider's static onSDKInit through reflection, and filters the configured payment
 * providers by carrier lists and validity. Provider ids are the shared key: PaymentSetting maps
 * them to class names, PAYORDER_CONFIGS to callback and notify addresses, and lazily built static
 * lists group them by carrier. configPaymentSetup clears existing listeners before adding new
 * ones, so calling it again rebuilds the registrations, and it runs initPaymentSDK only after
 * listeners are added. A verification SMS is staged by pendingSecurityVerify and sent only when
 * paymentSecurityVerify later reports PayOrder_Result_PendingOK for the same provider.
 */
package com.cybelix.game.client.payment;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cybelix.game.android.app.AppConfig;
import com.cybelix.game.android.app.AppUtils;
import com.cybelix.game.android.app.CommonSettings;
import com.cybelix.game.android.app.GameActivityBase;
import com.cybelix.game.android.app.PaymentSetting;
import com.cybelix.game.android.utils.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * All members are static; instances carry no state.
 */
public final class PayOrderManager
{
    /**
     * PayOrder_Result
     */
    // 成功
    public final static int PayOrder_Result_OK = 0;
    // 继续等待结果，表明支付SDK仍然在继续等待结果中。
    public final static int PayOrder_Result_PendingOK = 0x01000000;
    /**
     * Pending is an alias of PendingOK, so the two compare equal; its set bit lies in the top
     * byte, outside the status bits used by Failed, Cancelled and Unspecified.
     */
    public final static int PayOrder_Result_Pending = PayOrder_Result_PendingOK;
    // 失败
    public final static int PayOrder_Result_Failed = 0x01;
    // 玩家取消
    public final static int PayOrder_Result_Cancelled = 0x02;
    // 未知
    public final static int PayOrder_Result_Unspecified = 0x03;
    
    /**
     * These masks split a result into a top flag byte and a 24-bit status; for example 0x01000000
     * & FlagMask is 0x01000000 and & StatusMask is 0, while Failed (0x01) has no flag bits.
     */
    public final static int PayOrder_Result_FlagMask = 0xFF000000;
    public final static int PayOrder_Result_StatusMask = 0x00FFFFFF;
    
    // 支付回调地址
    public static final String getCallbackServer(final int provider)
    {
        // SparseArray.get returns null for an id with no entry, so an unconfigured provider yields
        // a null address instead of an exception.
        final PayOrderConfig payOrderConfig = PAYORDER_CONFIGS.get(provider);
        return payOrderConfig != null ? payOrderConfig.callbackAddress : null;
    }

    // 支付结果通知地址
    public static final String getNotifyServer(final int provider)
    {
        final PayOrderConfig payOrderConfig = PAYORDER_CONFIGS.get(provider);
        return payOrderConfig != null ? payOrderConfig.notifyAddress : null;
    }

    /**
     * 接入代码
     */
    private static final String getLoginClassName(int provider)
    {
        // Each of these getters forwards the provider id to the PaymentSetting singleton and adds
        // no logic of its own.
        return PaymentSetting.getSharedInstance().getLoginClassName(provider);
    }
    private static final String getPaymentClassName(int provider)
    {
        return PaymentSetting.getSharedInstance().getPaymentClassName(provider);
    }
    public static final String getOnResumeClassName(int provider)
    {
        return PaymentSetting.getSharedInstance().getOnResumeClassName(provider);
    }
    public static final String getOnDestroyClassName(int provider)
    {
        return PaymentSetting.getSharedInstance().getOnDestroyClassName(provider);
    }
    public static final String getOnPauseClassName(int provider)
    {
        return PaymentSetting.getSharedInstance().getOnPauseClassName(provider);
    }
    public static final String getExtendStrClassName(int provider)
    {
        return PaymentSetting.getSharedInstance().getExtendStrClassName(provider);
    }
    public static final String getOnActivityResultClassName(int provider)
    {
        return PaymentSetting.getSharedInstance().getOnActivityResultClassName(provider);
    }
    public static final int getRequestCode(int provider)
    {
        return PaymentSetting.getSharedInstance().getRequestCode(provider);
    }
    public static final int getRequstCodeAmount(int provider)
    {
        return PaymentSetting.getSharedInstance().getRequestCodeAmount(
                provider);
    }
    public static final List getRequestCodeList(int provider)
    {
        return PaymentSetting.getSharedInstance().getRequestCodeList(provider);
    }

    // 初始化网络回调开关设置，默认正网地址
    static boolean USE_LAN_IP = false;

    // 支付配置，目前只支持支付回调服务的配置。
    static final class PayOrderConfig
    {
        public final String callbackAddress;
        public final String notifyAddress;

        PayOrderConfig(String callbackAddr, String notifyAddr)
        {
            this.callbackAddress = callbackAddr;
            this.notifyAddress = notifyAddr;
        }
    }

    // 各个支付渠道的支付配置
    static final SparseArray<PayOrderConfig> PAYORDER_CONFIGS = new SparseArray<PayOrderManager.PayOrderConfig>();

    /**
     * 配置支付相关接口
     */
    public static void configPaymentSetup()
    {
        // 清理已有监听器
        PaymentJavaExports.clearListeners();

        // 添加登陆监听
        int loginProvider = CommonSettings.getSharedInstance()
                .getProviderLogin();
        String loginClassName = getLoginClassName(loginProvider);

        // 添加退出监听
        int exitProvider = CommonSettings.getSharedInstance()
                .getProviderExit();

        // The exit class name comes from getInitClassName, so the same class that later receives
        // onSDKInit is added as the exit kit listener.
        String exitClassName = PaymentSetting.getSharedInstance()
                .getInitClassName(exitProvider);
        // Login and exit each have their own try, so a login class that fails to load still
        // leaves the exit listener added.
        try
        {
            // A null or empty class name skips this role silently; nothing is registered and
            // nothing is logged.
            if (!TextUtils.isEmpty(loginClassName))
            {
                Class<?> loginClass = Class.forName(loginClassName);
                PaymentJavaExports.addKitListener(loginProvider, loginClass);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            if (!TextUtils.isEmpty(exitClassName))
            {
                Class<?> exitClass = Class.forName(exitClassName);
                PaymentJavaExports.addKitListener(exitProvider, exitClass);
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // 添加支付监听
        int[] paymentProviders = CommonSettings.getSharedInstance()
                .getProvidersPayment();
        // With no payment providers configured, no payment listener is added, but initPaymentSDK
        // below still runs.
        if (paymentProviders != null)
        {
            Log.d("configPaymentSetup payment Providers:",
                    Arrays.toString(paymentProviders));
            // Each provider is registered in its own try, so one class that fails to load does
            // not stop registration of the providers after it.
            try
            {

                // 判断是否是有效的支付渠道
                ArrayList<Integer> payProviders = new ArrayList<Integer>();
                for (int provider : paymentProviders)
                {
                    // The id registered under the name "PayOrder_Diandian" is replaced by every id
                    // of type "DpayProviders", added without the isValidProvider check; other ids
                    // are kept only if isValidProvider accepts them. For configured {A, D}, where
                    // D is that id and DpayProviders is {X, Y}, the list becomes [A, X, Y] when A
                    // is valid.
                    if(provider==PaymentSetting.getSharedInstance()
                            .getProviderByName("PayOrder_Diandian"))
                    {
                        // 点点支付用特殊方式处理
                        int[] dpayProviders = PaymentSetting
                                .getSharedInstance().getProvidersByType(
                                        "DpayProviders");
                        for (int dpayProvider : dpayProviders)
                        {
                            payProviders.add(dpayProvider);
                        }
                    }
                    else
                    {
                        if (PaymentSetting.getSharedInstance()
                                .isValidProvider(provider))
                        {
                            payProviders.add(provider);
                        }
                    }
                }

                for (Integer provider : payProviders)
                {
                    try
                    {
                        String payClassName = getPaymentClassName(provider);
                        // The debug line below is reached only after the class loads, so a
                        // provider whose class is missing leaves just a stack trace.
                        Class<?> payClass = Class.forName(payClassName);
                        Log.d(String
                                .format(Locale.CHINA,
                                        "configPaymentSetup provider:%d, className:%s",
                                        provider, payClassName));
                        PaymentJavaExports.addPaymentListener(provider, payClass);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // 初始化支付sdk
        initPaymentSDK();
    }

    /**
     * 初始化支付SDK
     */
    private static void initPaymentSDK()
    {
        // Every id from getAllProviders is initialised here, not only the filtered payment list,
        // and each one has its own try so one failure does not stop the rest.
        int[] providers = CommonSettings.getSharedInstance().getAllProviders();
        for (int provider : providers)
        {
            try
            {
                String initClassName = PaymentSetting.getSharedInstance().getInitClassName(provider);
                Class<?> paymentkit = Class.forName(initClassName);
                Method method = paymentkit.getMethod("onSDKInit", int.class, Activity.class);
                // Invoking with a null receiver works only for a static onSDKInit(int, Activity);
                // an instance method or a missing method throws, and the catch below just logs it.
                method.invoke(null, provider, GameActivityBase.getInstance());
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each list is filled on the first call of its getter from the matching provider type in
     * PaymentSetting and reused after that; because the fields are public, setting one back to
     * null makes the next call rebuild it.
     */
    public static ArrayList<Integer> mChinaMobelProviders = null;
    public static ArrayList<Integer> mChinaUniconProviders = null;
    public static ArrayList<Integer> mChinaTelcomProviders = null;

    private static ArrayList<Integer> getChinaMobelProviders()
    {
        if (mChinaMobelProviders == null)
        {
            mChinaMobelProviders = new ArrayList<Integer>();
            int[] providerArray = PaymentSetting.getSharedInstance()
                    .getProvidersByType("MobelProviders");
            for (int provider : providerArray)
            {
                mChinaMobelProviders.add(provider);
            }
        }
        return mChinaMobelProviders;
    }

    private static ArrayList<Integer> getChinaUniconProviders()
    {
        if (mChinaUniconProviders == null)
        {
            mChinaUniconProviders = new ArrayList<Integer>();
            int[] providerArray = PaymentSetting.getSharedInstance()
                    .getProvidersByType("UniconProviders");
            for (int provider : providerArray)
            {
                mChinaUniconProviders.add(provider);
            }
        }
        return mChinaUniconProviders;
    }

    private static ArrayList<Integer> getChinaTelcomProviders()
    {
        if (mChinaTelcomProviders == null)
        {
            mChinaTelcomProviders = new ArrayList<Integer>();
            int[] providerArray = PaymentSetting.getSharedInstance()
                    .getProvidersByType("TelcomProviders");
            for (int provider : providerArray)
            {
                mChinaTelcomProviders.add(provider);
            }
        }
        return mChinaTelcomProviders;
    }

    /**
     * A provider found in any carrier list is kept only when AppUtils reports that carrier and the
     * provider is in that carrier's list; for example, a provider listed only under
     * "UniconProviders" is dropped when isChinaUnicon is false, even if isChinaMobile is true.
     * Providers in no carrier list are kept if isValidProvider accepts them.
     */
    public static final int[] getPaymentSupportedProviders()
    {
        ArrayList<Integer> payProviders = new ArrayList<Integer>();
        int[] paymentProviders = CommonSettings.getSharedInstance()
                .getProvidersPayment();
        // The try encloses the whole loop, so any exception, including a null provider array, ends
        // filtering early and returns only the providers collected so far.
        try
        {
            for (int provider : paymentProviders)
            {
                if (getChinaMobelProviders().contains(provider)
                        || getChinaUniconProviders().contains(provider)
                        || getChinaTelcomProviders().contains(provider))
                {
                    if (AppUtils.isChinaMobile()
                            && getChinaMobelProviders().contains(provider))
                    {
                        payProviders.add(provider);
                    } else if (AppUtils.isChinaUnicon()
                            && getChinaUniconProviders().contains(provider))
                    {
                        payProviders.add(provider);
                    } else if (AppUtils.isChinaTelcom()
                            && getChinaTelcomProviders().contains(provider))
                    {
                        payProviders.add(provider);
                    }

                } else
                {
                    // 其他第三方，不受限制
                    boolean isEffective = PaymentSetting.getSharedInstance()
                            .isValidProvider(provider);
                    if (isEffective)
                    {
                        payProviders.add(provider);
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Unboxes into a primitive array in list order; an empty list gives a zero-length array,
        // never null.
        int[] results = new int[payProviders.size()];
        for (int i = 0; i < payProviders.size(); ++i)
        {
            results[i] = payProviders.get(i);
        }
        return results;
    }

    // 待发送的安全支付验证短信
    static stVerifyContent pendingVerify = null;

    /**
     * Holds a single staged SMS: the provider, the destination number and the message text. Only
     * one can be pending, so a later pendingSecurityVerify overwrites an earlier one.
     */
    private static class stVerifyContent
    {
        public int provider;
        public String number;
        public String msg;
    }

    public static void pendingSecurityVerify(int provider, BuyInfo buyInfo)
    {
        // The order id is split on ':'; the first part becomes the inner id and the last part the
        // destination number, and any middle parts are ignored, so "a:b:c" stages inner "a" and
        // number "c". String.split drops trailing empty parts, so "a:" has length 1 and, like an
        // id with no colon, stages nothing and leaves any earlier entry in place.
        String[] inHeadTail = buyInfo.getOrderId().split(":");
        if (inHeadTail.length >= 2)
        {
            String inner = inHeadTail[0];
            String phone = inHeadTail[inHeadTail.length - 1];

            pendingVerify = new stVerifyContent();
            pendingVerify.number = phone;
            pendingVerify.provider = provider;
            // Locale.US keeps the digits from %d in ASCII; the message reads "P.S#" followed by
            // the notify app id, player id and inner id, separated by '#'.
            pendingVerify.msg = String.format(Locale.US, "P.S#%s#%d#%s", CommonSettings.getSharedInstance().getPaymentNotifyAppId(), buyInfo.getPlayerId(), inner);

            Context context = AppConfig.getInstance().getAppContext();
            String appName = AppUtils.getAppName(context);
            String msgExt = String.format(":本条为%s安全支付验证短信，不会产生任何额外费用。", appName);

            // The app-name notice is appended after the formatted body, so it always comes after
            // the inner id.
            pendingVerify.msg += msgExt;
        }
    }

    public static void paymentSecurityVerify(int provider, int result)
    {
        // Only a result for the staged provider has any effect, and any such result clears the
        // entry, so the SMS goes out at most once and a Failed or Cancelled result discards it
        // without sending.
        if (pendingVerify != null && pendingVerify.provider == provider)
        {
            if (result == PayOrder_Result_PendingOK)
            {
                Context context = AppConfig.getInstance().getAppContext();
                AppUtils.sendSMS(context, 1, pendingVerify.number, pendingVerify.msg);
            }
            pendingVerify = null;
        }
    }
}
