package com.mimeren.dpaylib.ali;

import android.util.Base64;
import android.util.Log;

import com.mimeren.dpaylib.providers.PayResult;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Reads and verifies the result part of an Alipay answer: name="value" pairs joined by '&' and
 * ending in &sign_type="RSA"&sign="..." (SHA1withRSA over the text before &sign_type).
 */
public class ResultChecker {

    /** The answer holds no result to check, e.g. when the user cancelled. */
    public static final int RESULT_NOTHING_SIGNED = 0;
    /** The result has no sign, or its sign does not match. */
    public static final int RESULT_CHECK_SIGN_FAILED = 1;
    public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

    private final String mResult;

    public ResultChecker(String content) {
        mResult = new PayResult(content).getResult();
    }

    public int checkSign() {
        if (mResult == null || mResult.length() == 0) {
            return RESULT_NOTHING_SIGNED;
        }
        int signTypeStart = mResult.indexOf("&sign_type=");
        String sign = valueOf("sign");
        if (signTypeStart < 0 || sign == null) {
            return RESULT_CHECK_SIGN_FAILED;
        }
        try {
            byte[] keyBytes = Base64.decode(Constant.ALIPAY_PUBLIC_KEY, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(mResult.substring(0, signTypeStart).getBytes("UTF-8"));
            if (verifier.verify(Base64.decode(sign, Base64.DEFAULT))) {
                return RESULT_CHECK_SIGN_SUCCEED;
            }
        } catch (Exception e) {
            Log.e("dpay", "cannot check the sign", e);
        }
        return RESULT_CHECK_SIGN_FAILED;
    }

    /**
     * The success="..." value of the result, or null.
     */
    public String getSuccess() {
        return valueOf("success");
    }

    /**
     * The value of name="..." in the result: at its start or after a '&'.
     */
    private String valueOf(String name) {
        if (mResult == null) {
            return null;
        }
        String prefix = name + "=\"";
        int start = mResult.startsWith(prefix) ? 0 : mResult.indexOf("&" + prefix);
        if (start < 0) {
            return null;
        }
        start = mResult.indexOf(prefix, start) + prefix.length();
        int end = mResult.indexOf('"', start);
        return end < 0 ? null : mResult.substring(start, end);
    }
}
