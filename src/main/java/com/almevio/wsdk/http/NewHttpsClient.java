/*
 * Builds a new Apache DefaultHttpClient on each call, with a 10-second connect timeout and a
 * 15-second read timeout.
 */
package com.almevio.wsdk.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/** A fresh HTTP(S) client with timeouts for each request; null when none can be made. */
public class NewHttpsClient {

    public static HttpClient getHttpClient() {
        try {
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 10000);
            HttpConnectionParams.setSoTimeout(params, 15000);
            return new DefaultHttpClient(params);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
