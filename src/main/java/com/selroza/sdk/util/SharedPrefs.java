/*
 * Reads and writes boolean and string flags in one private preferences file, looking the file up
 * by name on each call.
 */
package com.selroza.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's flags and small values (privacy consent, prompts shown), in one private preferences
 * file.
 */
public class SharedPrefs {

    /**
     * The framework caches preferences per file name, so looking the file up on every call does
     * not read it from disk again.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("wancms_prefs", Context.MODE_PRIVATE);
    }

    public static boolean getValue(Context context, String key, boolean defValue) {
        // A key stored as a string and read here as a boolean throws ClassCastException, so each
        // key must keep one type.
        return prefs(context).getBoolean(key, defValue);
    }

    public static String getValue(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putValue(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putValue(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
