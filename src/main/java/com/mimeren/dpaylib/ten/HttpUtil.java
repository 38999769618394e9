package com.mimeren.dpaylib.ten;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Blocking HTTP requests: call from a background thread.
 */
public class HttpUtil {

    private final Context mContext;

    public HttpUtil(Context context) {
        mContext = context;
    }

    /**
     * @return "http_status" (int) and "http_body" (byte[]); both are left out when no answer came.
     */
    public Bundle doGet(String url) {
        Bundle data = new Bundle();
        AndroidHttpClient client = AndroidHttpClient.newInstance(mContext.getPackageName());
        try {
            HttpResponse response = client.execute(new HttpGet(url));
            data.putInt("http_status", response.getStatusLine().getStatusCode());
            data.putByteArray("http_body", EntityUtils.toByteArray(response.getEntity()));
        } catch (Exception e) {
            Log.e("dpay", "doGet " + url + " failed", e);
        } finally {
            client.close();
        }
        return data;
    }
}
