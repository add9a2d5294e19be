/*
 * Writes SDK messages to logcat at error level under one fixed tag.
 */
package com.selroza.sdk.util;

import android.util.Log;

public class Logger {

    public static void msg(String msg) {
        Log.e("wancms", String.valueOf(msg));
    }
}
