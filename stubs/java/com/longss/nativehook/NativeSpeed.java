package com.longss.nativehook;

import android.util.Log;

/**
 * Stand-in for the Java side of a third-party native time-hook library, which is not rebuilt (its
 * .so is absent and no registry serves it). Pure Java: it loads no library, keeps the last state it
 * was given and logs each call, so the toolbox's speed engine and Laya adapter run unchanged.
 */
public final class NativeSpeed {
    private static final String TAG = "NativeSpeed";

    private static String mode = "";
    private static float speed = 1.0F;
    private static boolean enabled;
    private static boolean layaFrameGuard;

    private NativeSpeed() {
    }

    /**
     * Records the hook set for a mode; true once a mode is given, as the library reports an
     * installed hook.
     */
    public static synchronized boolean install(String hookMode, String scope, String functions) {
        mode = hookMode == null ? "" : hookMode;
        Log.d(TAG, "install mode=" + mode + " scope=" + scope + " functions=" + functions);
        return !mode.isEmpty();
    }

    public static synchronized void setSpeed(float value) {
        speed = value;
        Log.d(TAG, "setSpeed " + value + " mode=" + mode);
    }

    public static synchronized void setEnabled(boolean value) {
        enabled = value;
        Log.d(TAG, "setEnabled " + value + " speed=" + speed + " mode=" + mode);
    }

    public static synchronized void ensureLayaMiniWindowHook() {
        Log.d(TAG, "ensureLayaMiniWindowHook mode=" + mode + " enabled=" + enabled);
    }

    public static synchronized void setLayaMiniFrameGuard(boolean value) {
        layaFrameGuard = value;
        Log.d(TAG, "setLayaMiniFrameGuard " + value);
    }
}
