/*
 * Builds a settings request from the local config's backend address and identity fields, fetches
 * the JSON reply and merges it over the local settings. fetch drives the flow: get performs the
 * HTTP call and returns the body as text, and apply copies each recognised field onto a builder
 * seeded from the local config. joined handles fields that may arrive either as a string or as an
 * array. Network errors, non-2xx statuses and a nonzero "code" all surface as exceptions from
 * fetch, and the local config is never modified.
 */
package com.selroza.toolbox;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches the remote speed settings: GET {backend}/toolbox/config?package=&game=&engine=, answered
 * with JSON, optionally wrapped as {"code":0,"data":{...}}. Each field is optional and a missing
 * or unknown value keeps the local one; identity fields and the backend address stay local.
 */
final class ToolboxConfigClient {
    /**
     * Applied separately to connecting and to each read, so one fetch can wait longer than 5 s in
     * total.
     */
    private static final int TIMEOUT_MS = 5000;

    private final Application application;
    private final SpeedConfig localConfig;

    ToolboxConfigClient(Application application, SpeedConfig localConfig) {
        this.application = application;
        this.localConfig = localConfig;
    }

    SpeedConfig fetch() throws Exception {
        String base = localConfig.getBackendBaseUrl();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        String url = base + "/toolbox/config?package=" + encode(localConfig.getPackageName())
                + "&game=" + encode(localConfig.getGameName())
                + "&engine=" + encode(localConfig.getEngine());
        JSONObject root = new JSONObject(get(url));
        // A reply without "code" is treated as the settings object itself. A "code" that is
        // present but not an int reads as -1 and is refused.
        if (root.has("code") && root.optInt("code", -1) != 0) {
            throw new IOException("config refused code=" + root.optInt("code") + " msg=" + root.optString("msg"));
        }
        JSONObject data = root.optJSONObject("data");
        return apply(data == null ? root : data);
    }

    private SpeedConfig apply(JSONObject data) {
        SpeedConfig.Builder builder = localConfig.newBuilder();
        String mode = data.optString("speedMode", "");
        // Only an exact, case-sensitive match on an enum name sets the mode; an empty or unknown
        // string leaves the builder's local mode in place.
        for (SpeedMode value : SpeedMode.values()) {
            if (value.name().equals(mode)) {
                builder.speedMode(value);
            }
        }
        // A present value that is not numeric falls back to the local value through optDouble's
        // default.
        if (data.has("defaultSpeed")) {
            builder.defaultSpeed((float) data.optDouble("defaultSpeed", localConfig.getDefaultSpeed()));
        }
        if (data.has("maxSpeed")) {
            builder.maxSpeed((float) data.optDouble("maxSpeed", localConfig.getMaxSpeed()));
        }
        // Missing or non-boolean keys keep the local flags through optBoolean's fallback.
        builder.autoEnableSpeed(data.optBoolean("autoEnableSpeed", localConfig.shouldAutoEnableSpeed()));
        builder.remoteConfigEnabled(data.optBoolean("remoteConfigEnabled", localConfig.isRemoteConfigEnabled()));
        builder.nativeHookScope(joined(data, "nativeHookScope", localConfig.getNativeHookScope()));
        builder.nativeHookFunctions(joined(data, "nativeHookFunctions", localConfig.getNativeHookFunctions()));
        return builder.build();
    }

    /**
     * A string value, or an array joined with ","; anything else keeps the local value.
     */
    private static String joined(JSONObject data, String key, String local) {
        // An array such as ["a","b"] becomes "a,b". An empty array becomes "" and so replaces the
        // local value.
        JSONArray array = data.optJSONArray(key);
        if (array == null) {
            return data.has(key) ? data.optString(key, local) : local;
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            if (i > 0) {
                out.append(',');
            }
            out.append(array.optString(i));
        }
        return out.toString();
    }

    private String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestProperty("Accept", "application/json");
        try {
            int status = connection.getResponseCode();
            // Any status outside 200–299 fails the fetch before the body is read; the message
            // includes the app's package name.
            if (status < 200 || status >= 300) {
                throw new IOException("config HTTP " + status + " package=" + ToolboxAppInfo.packageName(application));
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Stops when read returns 0 or -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The body is always decoded as UTF-8, whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            // Runs on success and on failure, so the connection is released even when an exception
            // is thrown.
            connection.disconnect();
        }
    }

    private static String encode(String value) throws IOException {
        // Encodes form-style, so a space becomes "+".
        return URLEncoder.encode(value, "UTF-8");
    }
}
