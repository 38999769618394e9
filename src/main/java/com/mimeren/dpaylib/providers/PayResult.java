package com.mimeren.dpaylib.providers;

/**
 * An Alipay answer of the form resultStatus={...};memo={...};result={...}. A part that is missing
 * reads as null.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = valueOf(rawResult, "resultStatus");
        result = valueOf(rawResult, "result");
    }

    /**
     * The text between "name={" and the "}" that closes it: the next "};", or the last "}" for
     * the final part.
     */
    private static String valueOf(String raw, String name) {
        String prefix = name + "={";
        int start = raw.indexOf(prefix);
        if (start < 0) {
            return null;
        }
        start += prefix.length();
        int end = raw.indexOf("};", start);
        if (end < 0) {
            end = raw.lastIndexOf('}');
        }
        if (end < start) {
            return null;
        }
        return raw.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
