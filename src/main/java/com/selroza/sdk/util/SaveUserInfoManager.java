/*
 * Keeps string values for the signed-in user in a private preferences file, through one shared
 * instance per application context.
 */
package com.selroza.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept for the signed-in user across starts (last sub-account, bind prompt choice, the
 * account-cancel record). get returns null for a key never saved.
 */
public class SaveUserInfoManager {

    private static SaveUserInfoManager instance;
    private final Context app;
    private final SharedPreferences prefs;

    private SaveUserInfoManager(Context app) {
        this.app = app;
        prefs = app.getSharedPreferences("wancms_userinfo", Context.MODE_PRIVATE);
    }

    public static synchronized SaveUserInfoManager getInstance(Context context) {
        // An instance made from another application context is replaced, so reads and writes
        // always go through the current application's preferences.
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new SaveUserInfoManager(context.getApplicationContext());
        }
        return instance;
    }

    public void save(String key, String value) {
        // apply writes to disk in the background, and a get right after already sees the new value
        // in memory.
        prefs.edit().putString(key, value).apply();
    }

    public String get(String key) {
        return prefs.getString(key, null);
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
