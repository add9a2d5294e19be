/*
 * Writes a failure to Android's error log as the prefix plus the throwable's text, and swallows
 * any error the logging call itself throws.
 */
package mitanor.log;

/** Logs a failure with a prefix under the translation tag; never throws. */
public abstract class ErrorLog {

    public static void log(Throwable t, CharSequence prefix) {
        try {
            android.util.Log.e("GameTranslation", String.valueOf(prefix) + t, t);
        } catch (Throwable ignored) {
        }
    }
}
