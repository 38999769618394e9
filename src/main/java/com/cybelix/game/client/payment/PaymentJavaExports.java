/*
 * Routes the game engine's account, payment and community requests to provider SDK classes by
 * reflection, and passes Android lifecycle events to per-provider classes named in settings. Two
 * static SparseArrays keyed by provider id hold the kit (account) and payment listener classes
 * registered through addKitListener and addPaymentListener. Their static methods are looked up by
 * name and invoked with a null receiver. Account actions, community, payment and event tracking
 * are posted to the UI thread, and payByProvider also waits 100 ms and records a pending
 * verification in PayOrderManager first. The lifecycle hooks and the lowest-id kit listener
 * helpers run on the caller's thread. Failures caught by the try blocks are only printed, so a
 * missing class or method makes a call do nothing and sends nothing back to the engine.
 */
package com.cybelix.game.client.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cybelix.game.android.app.CommonSettings;
import com.cybelix.game.android.app.GameActivityBase;
import com.cybelix.game.android.app.PaymentSetting;
import com.cybelix.game.android.utils.Log;
import com.cybelix.game.android.utils.UIThread;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class PaymentJavaExports {
    static {
        // Runs once when the class is first loaded, so the class is registered with
        // GameActivityBase as an activity-result listener before any of its methods are used.
        GameActivityBase.addActivityResultListener(PaymentJavaExports.class);
    }

    private static final String TAG = PaymentJavaExports.class.getSimpleName();

    /**
     * Kit (account) listener classes by provider id, created lazily by addKitListener and null
     * until then. SparseArray keeps keys in ascending order, so valueAt(0), used by the
     * single-listener helpers below, is the class registered under the lowest provider id.
     */
    private static SparseArray<Class<?>> kitListener;
    /**
     * Payment listener classes by provider id, created lazily by addPaymentListener; consulted for
     * payment, community, event tracking and activity results.
     */
    private static SparseArray<Class<?>> paymentListener;


    /**
     * Registers the class whose static methods serve account calls for a provider. A second call
     * with the same id replaces the earlier class, so each provider has at most one. The id is
     * unboxed into the int key, so it must not be null.
     */
    public static void addKitListener(Integer paymentProvider, Class<?> listener) {
        if (kitListener == null) {
            kitListener = new SparseArray<Class<?>>();
        }
        kitListener.put(paymentProvider, listener);
    }

    /**
     * Same as addKitListener but for the payment map; the two maps are independent, so one
     * provider may have a class in each.
     */
    public static void addPaymentListener(Integer paymentProvider, Class<?> listener) {
        if (paymentListener == null) {
            paymentListener = new SparseArray<Class<?>>();
        }
        paymentListener.put(paymentProvider, listener);
    }

    /**
     * Empties both maps but keeps them allocated, so lookups afterwards find no listener until
     * classes are added again.
     */
    public static void clearListeners() {
        if (kitListener != null) {
            kitListener.clear();
        }
        if (paymentListener != null) {
            paymentListener.clear();
        }
    }

    /**
     * Lists the providers by their names in the settings; the one picked goes to the engine.
     */
    private static void showProviderSelectView(final Activity activity, final int[] providers, final BuyInfo buyInfo) {
        // names is filled in the same order as providers, so the row index which in onClick maps
        // straight back to providers[which].
        String[] names = new String[providers.length];
        for (int i = 0; i < providers.length; i++) {
            names[i] = PaymentSetting.getSharedInstance().getProviderName(providers[i]);
        }
        // Back and outside taps cannot close the dialog, so it stays until a row is picked and
        // that id reaches the engine through onProviderSelectedSafe.
        new AlertDialog.Builder(activity)
                .setTitle(com.cybelix.game.R.string.select_provider)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PaymentNativeExports.onProviderSelectedSafe(providers[which]);
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Asks the player to choose among several providers. The dialog must be built on the UI
     * thread, so it is posted there, and the chosen id is reported asynchronously rather than
     * returned.
     */
    public static void selectProvider(final int[] providers, final BuyInfo buyInfo) {
        Log.d(TAG, "OnAndroidGeneralPayOrder payOrders:" + providers);
        
        // Taken on the calling thread before posting, so the dialog attaches to the activity that
        // is current when the request is made.
        final Activity activity = GameActivityBase.getInstance();
        
        Runnable runnable = new Runnable() {
            
            @Override
            public void run() {
                showProviderSelectView(activity, providers, buyInfo);
            }
        };
        UIThread.run(runnable);
    }


    /**
     * This and the other one-line account hooks below (switch, exit, logout, register, update)
     * differ only in the method name they pass on. For example, login makes the provider's kit
     * listener run its static onSDKLogin(int, Activity) on the UI thread.
     */
    public static void onPlatformLogin(int providerId) {
        Log.d(TAG, "onSDKLogin" + String.valueOf(providerId));

        onPlatformAccountMethod(providerId, "onSDKLogin");
    }

    public static void onPlatformSwitch(int providerId) {
        Log.d(TAG, "onSDKSwitch" + String.valueOf(providerId));

        onPlatformAccountMethod(providerId, "onSDKSwitch");
    }

    public static void onPlatformExit(int providerId) {
        Log.d(TAG, "onSDKExit" + String.valueOf(providerId));

        onPlatformAccountMethod(providerId, "onSDKExit");
    }

    /**
     * Forwards a community action to both listener kinds of the provider: onSDKPaymentCommunity on
     * the payment listener, then onSDKLoginCommunity on the kit listener, each with (providerId,
     * type, data, activity) on the UI thread.
     */
    public static void onPlatformCommunity(final int providerId, final int type ,final String data) {
        Log.d(TAG, "onSDKCommunity" + String.valueOf(providerId));
        // Compares against the id that the settings give for the name Provider_Not_Selected; a
        // call with that id only logs an error and posts nothing.
        if (providerId == PaymentSetting
                .getSharedInstance().getProviderByName("Provider_Not_Selected")) {
            android.util.Log.e(TAG, "onPlatformCommunity failed because provider is: " 
                + "Provider_Not_Selected");
            return;
        }

        UIThread.run(new Runnable(){
            
            @Override
            public void run() {
                Log.d(TAG, "payment account provider:" + String.valueOf(providerId));
                final Activity activity = GameActivityBase.getInstance();
                // Each listener kind has its own try, so a missing payment listener or method does
                // not stop the kit listener call that follows.
                try {
                    for(int i = 0; i < paymentListener.size(); i++){
                        // Keys are unique, so at most one entry matches and the loop stops there.
                        if(paymentListener.keyAt(i) == providerId){
                            Class<?> provider = paymentListener.valueAt(i);
                            Method method;
                            method = provider.getMethod("onSDKPaymentCommunity",int.class ,int.class ,String.class ,Activity.class);
                            method.invoke(null, providerId ,type ,data ,activity);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    for(int i = 0; i < kitListener.size(); i++){
                        if(kitListener.keyAt(i) == providerId){
                            Class<?> provider = kitListener.valueAt(i);
                            Method method;
                            method = provider.getMethod("onSDKLoginCommunity",int.class ,int.class ,String.class ,Activity.class);
                            method.invoke(null, providerId ,type ,data ,activity);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public static void onPlatformLogout(int providerId) {
        Log.d(TAG, "onSDKLogout" + String.valueOf(providerId));
        onPlatformAccountMethod(providerId, "onSDKLogout");

    }
    public static void onPlatformRegister(int providerId) {
        Log.d(TAG, "onSDKRegister" + String.valueOf(providerId));

        onPlatformAccountMethod(providerId, "onSDKRegister");
    }

    public static void onPlatformUpdate(int providerId) {
        Log.d(TAG, "onSDKUpdate" + String.valueOf(providerId));
        onPlatformAccountMethod(providerId, "onSDKUpdate");

    }


    /**
     * Shared path for account actions. On the UI thread it finds the kit listener for providerId
     * and invokes its static method with the given name and (providerId, activity). With no match
     * nothing happens, and a missing method or an exception thrown inside it is printed and
     * swallowed; no result is returned.
     */
    private static void onPlatformAccountMethod(final int providerId, final String method) {
        UIThread.run(new Runnable(){
            
            @Override
            public void run() {
                Log.d(TAG, "payment account provider:" + String.valueOf(providerId) + "method:"+method);
                // Read inside the runnable, so the listener gets the activity that is current when
                // the UI thread runs the call, not when it was requested.
                final Activity activity = GameActivityBase.getInstance();
                try {
                    for(int i = 0; i < kitListener.size(); i++){
                        if(kitListener.keyAt(i) == providerId){
                            Class<?> provider = kitListener.valueAt(i);
                            Method m;
                            m = provider.getMethod(method,int.class,Activity.class);
                            m.invoke(null, providerId,activity);
                            break;
                        }
                    }
                    

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Starts a purchase and returns at once. About 100 ms later the payment listener's static
     * onSDKPayment(Activity, int, BuyInfo) runs on the UI thread; if no payment listener has that
     * id, nothing is invoked.
     */
    public static void payByProvider(final int providerId, final BuyInfo buyInfo) {
        Log.d(TAG, "payByProvider:" + providerId);
        
        if (providerId == PaymentSetting
                .getSharedInstance().getProviderByName("Provider_Not_Selected")) {
            android.util.Log.e(TAG, "payByOrder failed because provider is: " 
                + "Provider_Not_Selected");
            return;
        }
        
        UIThread.runDelayed(new Runnable(){
                
            @Override
            public void run() {
                // Recorded before the SDK is asked to pay, even when no listener matches, so the
                // pending entry exists before onPayFinishedSafe calls
                // PayOrderManager.paymentSecurityVerify with the result.
                PayOrderManager.pendingSecurityVerify(providerId, buyInfo);
                
                Log.d(TAG, String.valueOf(paymentListener == null ? 0 : paymentListener.size()));
                
                try {
                    for(int i = 0; i < paymentListener.size(); i++){
                        Log.d(TAG, String.valueOf(paymentListener.keyAt(i)));
                        if(paymentListener.keyAt(i) == providerId){
                            Class<?> provider = paymentListener.valueAt(i);
                            Method method;
                            method = provider.getMethod("onSDKPayment",Activity.class ,int.class ,BuyInfo.class);
                            final Activity activity = GameActivityBase.getInstance();
                            method.invoke(null, activity ,providerId ,buyInfo);
                            break;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }

    /**
     * Pass-through; PayOrderManager decides which providers count as supported.
     */
    public static int[] getDeviceSupportedProviders() {
        return PayOrderManager.getPaymentSupportedProviders();
    }

    /**
     * Read from CommonSettings, not PayOrderManager.
     */
    public static int[] getDpaySupportedProviders() {
        return CommonSettings.getSharedInstance().getDpayProviders();
    }
    
    /**
     * Offers an activity result to the payment listeners in ascending provider-id order. A
     * provider is eligible only if PayOrderManager has an onActivityResult class name for it and
     * requestCode is among its registered codes. The method invoked is still the static
     * onActivityResult(int, int, Intent) of the registered payment listener class. Returns true
     * once one call succeeds, and false if no provider takes it.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        for (int i = 0; paymentListener != null && i < paymentListener.size(); i++) {
            int providerId =  paymentListener.keyAt(i);
            boolean isNeedExecSDKOnActivityResult = false;
            //如果这个包有定义activity result class name才需要后续验证
            if (!TextUtils.isEmpty(PayOrderManager.getOnActivityResultClassName(providerId))) {
                // With a count of one the single code is compared, with more the list is searched,
                // and a count of zero or less makes the provider ineligible. Example: count 1 with
                // code 1001 takes requestCode 1001; count 2 with list [1001, 1002] also takes
                // 1002.
                int requestCodeAmount = PayOrderManager.getRequstCodeAmount(providerId);
                if (1 == requestCodeAmount) {
                    if (requestCode == PayOrderManager.getRequestCode(providerId)) {
                        isNeedExecSDKOnActivityResult = true;
                    }
                } else if (requestCodeAmount > 1) {
                    if (PayOrderManager.getRequestCodeList(providerId).contains(requestCode)) {
                        isNeedExecSDKOnActivityResult = true;
                    }
                }
                if (isNeedExecSDKOnActivityResult) {
                    try {
                        Class<?> provider = paymentListener.valueAt(i);
                        Method method;
                        method = provider.getMethod("onActivityResult", int.class, int.class, Intent.class);
                        method.invoke(null, requestCode, resultCode, data);
                        // A successful call ends the search; if the call throws, the exception is
                        // printed and later providers are still tried.
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Calls each configured provider's static onPause(Activity) on the caller's thread, in the
     * order getAllProviders returns them. Providers with no class name from PayOrderManager are
     * skipped, and each call has its own try, so one failing class does not stop the rest.
     */
    public static void onPause() {
        Log.d(TAG, "onPause");
        int[] providers = CommonSettings.getSharedInstance().getAllProviders();
        for (int provider : providers) {
            String onPauseClassName = PayOrderManager.getOnPauseClassName(provider);
            String infoStr = String.format(Locale.CHINA,"provider:%d, className:%s.", 
                    provider, onPauseClassName);
            if (!TextUtils.isEmpty(onPauseClassName)) {
                try {
                    Class<?> providerClass = Class.forName(onPauseClassName);
                    Method method = providerClass.getMethod("onPause",Activity.class);
                    final Activity activity = GameActivityBase.getInstance();
                    method.invoke(null,activity);
                    
                    Log.d(TAG, "onPause " + infoStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Same pattern as onPause, calling each configured class's static onResume(Activity).
     */
    public static void onResume() {
        Log.d(TAG, "onResume");
        int[] providers = CommonSettings.getSharedInstance().getAllProviders();
        for (int provider : providers) {
            String onResumeClassName = PayOrderManager.getOnResumeClassName(provider);
            String infoStr = String.format(Locale.CHINA,"provider:%d, className:%s.", 
                    provider, onResumeClassName);
            if (!TextUtils.isEmpty(onResumeClassName)) {
                try {
                    Class<?> providerClass = Class.forName(onResumeClassName);
                    Method method = providerClass.getMethod("onResume",Activity.class);
                    final Activity activity = GameActivityBase.getInstance();
                    method.invoke(null,activity);
                    
                    Log.d(TAG, "onResume " + infoStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Same pattern as onPause, with class names from PayOrderManager.getOnDestroyClassName and a
     * static onDestroy(Activity).
     */
    public static void onDestroy() {
        Log.d(TAG, "onDestroy");
        int[] providers = CommonSettings.getSharedInstance().getAllProviders();
        for (int provider : providers) {
            String onDestroyClassName = PayOrderManager.getOnDestroyClassName(provider);
            String infoStr = String.format(Locale.CHINA,"provider:%d, className:%s.", 
                    provider, onDestroyClassName);
            if (!TextUtils.isEmpty(onDestroyClassName)) {
                try {
                    Class<?> providerClass = Class.forName(onDestroyClassName);
                    Method method = providerClass.getMethod("onDestroy",Activity.class);
                    final Activity activity = GameActivityBase.getInstance();
                    method.invoke(null,activity);
                    
                    Log.d(TAG, "onDestroy " + infoStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Runs each provider's init class from PaymentSetting through a static onCreate(Application).
     * It takes no Activity, so it can run before one exists. Like the other lifecycle hooks it
     * runs on the caller's thread and skips providers without a class name.
     */
    public static void onApplicationCreate(Application application) {
        Log.d(TAG, "onApplicationCreate");
        int[] providers = CommonSettings.getSharedInstance().getAllProviders();
        for (int provider : providers) {
            String onApplicationCreateClassName = PaymentSetting
                    .getSharedInstance().getInitClassName(provider);
            String infoStr = String.format(Locale.CHINA,"provider:%d, className:%s.", 
                    provider, onApplicationCreateClassName);
            if (!TextUtils.isEmpty(onApplicationCreateClassName)) {
                try {
                    Class<?> providerClass = Class.forName(onApplicationCreateClassName);
                    Method method = providerClass.getMethod("onCreate",Application.class);
                    method.invoke(null,application);
                    
                    Log.d(TAG, "onApplicationCreate " + infoStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Builds a provider's extension string: an optional part from the configured class's static
     * getExtendStr(), followed by the payment API version from CommonSettings.
     */
    public static String getPaymentExtendStr(int provider) {
        String payExtendStr = null;
        //如果发现任何类,方法,参数有任何一个不存在,则不会返回对应的扩展信息,不影响其它渠道
        String extendStrClassName = PayOrderManager.getExtendStrClassName(provider);
        if (!TextUtils.isEmpty(extendStrClassName)) {
            try {
                Class<?> providerClass = Class.forName(extendStrClassName);
                Method method = providerClass.getMethod("getExtendStr");
                payExtendStr = (String) method.invoke(null);
                
                Log.d(TAG, "getExtendStr");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        // The version is always appended. Example: version 3 with getExtendStr returning abc gives
        // abc|#ver:3; no class name, a caught failure or an empty result gives ver:3.
        int sdkVer = CommonSettings.getSharedInstance().getPaymentAPIVersion();
        
        if (TextUtils.isEmpty(payExtendStr)) {
            payExtendStr = String.format(Locale.US, "ver:%d", sdkVer);
        } else {
            payExtendStr = String.format(Locale.US, "%s|#ver:%d", payExtendStr, sdkVer);
        }

        return payExtendStr;
    }
    
    /**
     * This, getPaymentExitProvider and isNeedThirdLogout only read settings and return what
     * CommonSettings or PaymentSetting holds.
     */
    public static int getPaymentLoginProvider() {
        return CommonSettings.getSharedInstance().getProviderLogin();
    }
    
    public static int getPaymentExitProvider() {
        return CommonSettings.getSharedInstance().getProviderExit();
    }
    
    public static boolean isNeedThirdLogout() {
        return PaymentSetting.getSharedInstance().isNeedThirdLogout();
    }

    /**
     * Asks the lowest-id kit listener for its login type through a static onSDKLoginType(), on the
     * caller's thread. A caught failure, such as a null kit map or a missing method, leaves the
     * result at 0.
     */
    public static int onPlatformGetLoginType() {
        Integer loginType = 0;
        try {
            Class<?> provider = kitListener.valueAt(0);
            Method m = provider.getMethod("onSDKLoginType");
            loginType = (Integer) m.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginType;
    }

    /**
     * Sends an invite through the lowest-id kit listener's static inviteFriends(String, String),
     * on the caller's thread; a caught failure is only printed.
     */
    public static void inviteFacebookFriends(String inviteUserId, String message) {
        try {
            Class<?> provider = kitListener.valueAt(0);
            Method m = provider.getMethod("inviteFriends", String.class,String.class);
            m.invoke(null, inviteUserId,message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Uses the account path, so the provider's kit listener needs a static
     * requestInvitableFriendsList(int, Activity), which then runs on the UI thread.
     */
    public static void onRequestInvitableFriends(int providerId) {
        onPlatformAccountMethod(providerId, "requestInvitableFriendsList");
    }
    
    /**
     * Hands both tokens to the lowest-id kit listener's static writeTokenToFile(String, String);
     * that class decides how they are stored.
     */
    public static void writeTokenToFile(String accessToken,String refreshToken){
        try{
            Class<?> provider = kitListener.valueAt(0);
            Method m = provider.getMethod("writeTokenToFile", String.class,String.class);
            m.invoke(null,accessToken,refreshToken);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads back through the lowest-id kit listener's static readTokenFromFile(); on a caught
     * failure the empty default is returned.
     */
    public static String readTokenFromFile(){
        String token = "";
        try {
            Class<?> provider = kitListener.valueAt(0);
            Method m = provider.getMethod("readTokenFromFile");
            token = (String) m.invoke(null);
        }catch (Exception e){
            e.printStackTrace();
        }
        return token;
    }

    /**
     * Reports a third-party login uid to the lowest-id kit listener's static
     * trackThirdPartyLoginWithUid(String), on the caller's thread.
     */
    public static void trackThirdPartyLoginWithUid(final String uid){
        try{
            Class<?> provider = kitListener.valueAt(0);
            Method m = provider.getMethod("trackThirdPartyLoginWithUid", String.class);
            m.invoke(null,uid);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts a call to the UI thread for the payment listener's static trackEventForSDK(int) for
     * providerId. Only the event code is passed, so providerId chooses the listener but is not
     * sent to it.
     */
    public static void trackEventForSDK(final int providerId, final int track_enum){
        UIThread.run(new Runnable(){
            @Override
            public void run() {
                try {
                    for(int i = 0; i < paymentListener.size(); i++){
                        if(paymentListener.keyAt(i) == providerId){
                            Class<?> provider = paymentListener.valueAt(i);
                            Method method = provider.getMethod("trackEventForSDK", int.class);
                            method.invoke(null, track_enum);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
