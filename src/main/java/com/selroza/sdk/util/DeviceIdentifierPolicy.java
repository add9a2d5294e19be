/*
 * Adds the androidid key to the outgoing JSON only while WancmsSDKAppService.aiqu_android_id is
 * true, a flag GetDataImpl.init sets from the server's reply; otherwise json is left untouched.
 */
package com.selroza.sdk.util;

import android.content.Context;
import android.provider.Settings;

import com.selroza.sdk.WancmsSDKAppService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's ANDROID_ID goes to the SDK server only when the server's init switch allows it.
 */
public class DeviceIdentifierPolicy {

    public static void putAndroidIdIfEnabled(JSONObject json, Context context) throws JSONException {
        if (WancmsSDKAppService.aiqu_android_id) {
            json.put("androidid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        }
    }
}
