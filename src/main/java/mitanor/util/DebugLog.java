/*
 * Sends info and warning messages to the Android log under one fixed tag, and drops them while the
 * static enabled flag, true by default, is false.
 */
package mitanor.util;

public abstract class DebugLog {
    public static boolean enabled = true;

    public static void info(String msg) {
        if (enabled) {
            android.util.Log.i("GameTranslation", msg);
        }
    }

    public static void warn(String msg) {
        if (enabled) {
            android.util.Log.w("GameTranslation", msg);
        }
    }
}
