/*
 * Sends every SDK debug and error log to one Logcat tag, with optional per-key rate limiting for
 * noisy debug messages.
 */
package com.selroza.toolbox;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class AiquSpeedDebug {

    public static final String TAG = "aiquSeedDebug";

    private static final Map<String, Long> THROTTLED_LOG_TIMES = new HashMap<>();

    private AiquSpeedDebug() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void dThrottled(String key, String message, long minIntervalMs) {
        long now = System.currentTimeMillis();
        synchronized (THROTTLED_LOG_TIMES) {
            Long last = THROTTLED_LOG_TIMES.get(key);
            // The time is stored only when a message is logged. With a 1000 ms interval, calls at
            // 0, 500 and 1200 ms log the first and the third.
            if (last != null && now - last < minIntervalMs) {
                return;
            }
            THROTTLED_LOG_TIMES.put(key, now);
        }
        d(message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String message, Throwable tr) {
        Log.e(TAG, message, tr);
    }
}
