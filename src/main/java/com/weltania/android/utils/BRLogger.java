/*
 * Writes debug lines to the Android log under one fixed tag, formatting only when arguments are
 * given.
 */
package com.weltania.android.utils;

import android.util.Log;

/** The aggregator's debug log. */
public class BRLogger {

    public static final String TAG = "WELTANIA";

    public static void d(String format, Object... args) {
        // With no arguments the text is logged as it is, so a lone % in it cannot make
        // String.format throw; with arguments, a bad format throws.
        Log.d(TAG, args.length == 0 ? format : String.format(format, args));
    }
}
