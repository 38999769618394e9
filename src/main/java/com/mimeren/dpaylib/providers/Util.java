package com.mimeren.dpaylib.providers;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * HTTP helper of the payment providers.
 */
public class Util {

    /**
     * GETs the URL and gives the body, or null when the request fails or the status is not 200.
     */
    public static byte[] httpGet(String url) {
        AndroidHttpClient client = AndroidHttpClient.newInstance("android");
        try {
            HttpResponse response = client.execute(new HttpGet(url));
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                Log.e("dpay", "httpGet " + url + ": status " + response.getStatusLine().getStatusCode());
                return null;
            }
            return EntityUtils.toByteArray(response.getEntity());
        } catch (Exception e) {
            Log.e("dpay", "httpGet " + url + " failed", e);
            return null;
        } finally {
            client.close();
        }
    }
}
