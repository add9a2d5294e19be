package com.selroza.sdk.languagelib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Singleton wrapper over the private preferences file "app_info"; every instance reads and writes
 * that one file.
 */
public class CommSharedUtil {

    private static final String SHARED_PATH = "app_info";
    private static CommSharedUtil helper;
    private SharedPreferences sharedPreferences;

    private CommSharedUtil(Context context) {
        sharedPreferences = context.getSharedPreferences(SHARED_PATH, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context opens the file; the context passed on later calls is ignored.
     */
    public static CommSharedUtil getInstance(Context context) {
        if (helper == null) {
            helper = new CommSharedUtil(context);
        }
        return helper;
    }

    /**
     * Return the boolean  associated with the key, or default_value
     *
     * @param key             The name of the preference to return.
     * @param default_boolean Return if can not get the key
     */
    public boolean getBoolean(String key, boolean default_boolean) {
        return this.sharedPreferences.getBoolean(key, default_boolean);
    }

    /**
     * Return the int  associated with the key, or 0
     *
     * @param key The name of the preference to return.
     */
    public int getInt(String key) {
        // A stored 0 and a missing key both return 0 and cannot be told apart.
        return this.sharedPreferences.getInt(key, 0);
    }

    /**
     * Return the int  associated with the key, or default_value
     *
     * @param key         The name of the preference to return.
     * @param default_int Return if can not get the key
     */
    public int getInt(String key, int default_int) {
        return this.sharedPreferences.getInt(key, default_int);
    }

    /**
     * Return the String  associated with the key, or null
     *
     * @param key The name of the preference to return.
     */
    public String getString(String key) {
        // A missing key returns null, so callers must check for null before use.
        return this.sharedPreferences.getString(key, null);
    }


    /**
     * Set a boolean value in the preferences editor, to be written back
     *
     * @param key Name of the preference to modify.
     * @param value The new value for the preference.
     */
    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putBoolean(key, value);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        editor.apply();
    }

    /**
     * Set a int value in the preferences editor, to be written back
     *
     * @param key Name of the preference to modify.
     * @param value The new value for the preference.
     */
    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Set a String value in the preferences editor, to be written back
     *
     * @param key Name of the preference to modify.
     * @param value The new value for the preference.
     */
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Remove data from SharedPreferences
     *
     * @param key Name of the preference to remove.
     */
    public void remove(String key) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.remove(key);
        // Removing a key that is not present does nothing.
        editor.apply();
    }

}
