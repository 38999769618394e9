package com.cybelix.game.android.app;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Per-provider settings from payment_settings.properties (the file CommonSettings reads):
 * "Provider.<name>=<id>" gives each provider its id, "<name>.<Key>=..." its classes and request
 * codes, and "<ListName>=<name>,<name>" the provider lists.
 */
public class PaymentSetting {
    private static PaymentSetting sInstance;

    protected final Properties mProperties;

    public static PaymentSetting getSharedInstance() {
        if (sInstance == null) {
            sInstance = new PaymentSetting();
        }
        return sInstance;
    }

    protected PaymentSetting() {
        // The same loaded file as CommonSettings.
        mProperties = CommonSettings.getSharedInstance().mProperties;
    }

    /** The provider's id, or -1 when the settings don't name it. */
    public int getProviderByName(String name) {
        String id = mProperties.getProperty("Provider." + name);
        return id == null ? -1 : Integer.parseInt(id.trim());
    }

    /** The provider's name in the settings, or null when no provider has this id. */
    public String getProviderName(int provider) {
        for (String key : mProperties.stringPropertyNames()) {
            if (key.startsWith("Provider.")
                    && String.valueOf(provider).equals(mProperties.getProperty(key).trim())) {
                return key.substring("Provider.".length());
            }
        }
        return null;
    }

    public boolean isValidProvider(int provider) {
        return provider != getProviderByName("Provider_Not_Selected")
                && getProviderName(provider) != null;
    }

    /** The ids of the providers that the list names, in its order. */
    public int[] getProvidersByType(String type) {
        List<Integer> ids = new ArrayList<Integer>();
        for (String name : mProperties.getProperty(type, "").split(",")) {
            int id = getProviderByName(name.trim());
            if (!TextUtils.isEmpty(name.trim()) && id != -1) {
                ids.add(id);
            }
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    public boolean isNeedThirdLogout() {
        return Boolean.parseBoolean(mProperties.getProperty("NeedThirdLogout", "false").trim());
    }

    /** The provider's value for key; "" itself (the constant) when it has none. */
    private String getProviderValue(int provider, String key) {
        String name = getProviderName(provider);
        String value = name == null ? null : mProperties.getProperty(name + "." + key);
        return TextUtils.isEmpty(value) ? "" : value.trim();
    }

    public String getInitClassName(int provider) {
        return getProviderValue(provider, "InitClass");
    }

    public String getLoginClassName(int provider) {
        return getProviderValue(provider, "LoginClass");
    }

    public String getPaymentClassName(int provider) {
        return getProviderValue(provider, "PaymentClass");
    }

    public String getOnResumeClassName(int provider) {
        return getProviderValue(provider, "OnResumeClass");
    }

    public String getOnPauseClassName(int provider) {
        return getProviderValue(provider, "OnPauseClass");
    }

    public String getOnDestroyClassName(int provider) {
        return getProviderValue(provider, "OnDestroyClass");
    }

    public String getExtendStrClassName(int provider) {
        return getProviderValue(provider, "ExtendStrClass");
    }

    public String getOnActivityResultClassName(int provider) {
        return getProviderValue(provider, "OnActivityResultClass");
    }

    /** The provider's request codes ("<name>.RequestCodes=a,b"), as Integers. */
    public List<Integer> getRequestCodeList(int provider) {
        List<Integer> codes = new ArrayList<Integer>();
        for (String code : getProviderValue(provider, "RequestCodes").split(",")) {
            if (!TextUtils.isEmpty(code.trim())) {
                codes.add(Integer.parseInt(code.trim()));
            }
        }
        return codes;
    }

    public int getRequestCodeAmount(int provider) {
        return getRequestCodeList(provider).size();
    }

    /** The first request code, or -1 when there is none. */
    public int getRequestCode(int provider) {
        List<Integer> codes = getRequestCodeList(provider);
        return codes.isEmpty() ? -1 : codes.get(0);
    }
}
