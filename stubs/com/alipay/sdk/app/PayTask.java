/*
 * Stand-in for the Alipay wallet SDK's PayTask (a billing service). It answers every payment as
 * cancelled by the user: resultStatus={6001}. Only a test's own call may change the answer:
 * setPaid(true) answers a paid result signed with this stand-in wallet's RSA key (its public half
 * is com.mimeren.dpaylib.ali.Constant.ALIPAY_PUBLIC_KEY), setAnswer(raw) answers the given text.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class PayTask {

    private static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAM6LX5oRo45Ws1GOFdByrOdDNvhwANM7KIa8dFlocD1lJvt/cen8UhqTaBZ6qD+KVEN006oSqK7xeKA12dLtEawg1/3SUfsnHe3s5j2CPhxSJKwFPc3D9zm/Keg3zCAArO4YeQ9JDRwaCs7rBxaZVCeKPT8A+wxbVTDMxUe47SEtAgMBAAECgYEAjFLaT8U+Fl1HFNhwb58JY1EiDqWhmeDuRqPQdFHlN4D6fBF45hw797xAEk2g8xJa7z129Gwa2EhLyKTtaUURJGQvrTWZVWfcXmC96fZblkhJbfK0YKcmCuZ12uc9ewbjCkCJ3eLGBzuADy74FRkhkR7IMsBtIA7QAqusBnGA8OECQQD2qgiusL+NHAf58dlPJV6/wQ7TWwEr5ZH6WWIjTEANVIKs41ILPXikTsuJcyk5WPdGY4ZtnpRsz94gueshNQaVAkEA1lyc9kkXfMQvx1wTRFebxVIPKYkh6LPrcD7SUx8o296V0fAwbMHDxnZsEEb68VUdwsmwJ5eAm7KdhxOK7OuCOQJBAOuk2vCQeB6FhfU5H+JlkBPeipxN11upUID7fS69fH9/mesyq8GDM0q83+NquhpILMr474avtZoSJ2HaW494ydUCQCI9QMUF/75qB8esKVetNrBZ3xofUU8+Dckr/6RPQdN8xil2WAXHHWJB4BjpfYO2uL44QO7SADTeXtMIiBQ3ueECQD+IrhPpJMN/hkuR87qZKaNvX8VKaOugtjpdlbRhRt3zq9mib1+OhdzF5kWsORtbeioZ58+aS4qSAsZGuEvddFo=";

    private static boolean sPaid = false;
    private static String sAnswer = null;

    public PayTask(Activity activity) {
    }

    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    /** @param answer the raw answer to give, or null for the default one */
    public static void setAnswer(String answer) {
        sAnswer = answer;
    }

    /** Blocks like the real SDK; call off the UI thread. */
    public String pay(String orderInfo) {
        if (sAnswer != null) {
            return sAnswer;
        }
        if (!sPaid) {
            return "resultStatus={6001};memo={user cancelled};result={}";
        }
        String content = orderInfo + "&success=\"true\"";
        return "resultStatus={9000};memo={};result={" + content + "&sign_type=\"RSA\"&sign=\"" + sign(content) + "\"}";
    }

    /** No account is signed in to the stand-in. */
    public boolean checkAccountIfExist() {
        return false;
    }

    private static String sign(String content) {
        try {
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY, Base64.DEFAULT))));
            signer.update(content.getBytes("UTF-8"));
            return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
