/*
 * Reads and writes the translation settings for the SDK's pages. The target languages live in
 * GameTranslationSdk.settings(), which may be null: reads then return null and writes are dropped.
 * The floating-tool switch lives instead in the private preferences named GameTranslationSdk.PREFS
 * of the given context. All writes use commit, so a value is on disk before restartGame kills the
 * process.
 */
package com.selroza.sdk.translate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;

import com.gt.translate.GameTranslationSdk;
import com.gt.translate.model.Lang;
import com.gt.translate.model.LanguageOption;

import java.util.List;

/** What the SDK's translation pages reach of the translation layer: languages, settings, restart. */
public final class MitaNorBridge {

    /**
     * Static methods only; no instances.
     */
    private MitaNorBridge() {
    }

    public static List<LanguageOption> getLanguageOptions() {
        return Lang.supportedTargets();
    }

    public static String getScreenTranslateTargetLanguage() {
        // Null when no settings object exists or nothing has been stored under the key.
        return read(GameTranslationSdk.KEY_SCREEN_TARGET);
    }

    public static String getAutoTranslateTargetLanguage() {
        return read(GameTranslationSdk.KEY_AUTO_TARGET);
    }

    public static void setScreenTranslateTargetLanguage(String code) {
        // The code passes through Lang.normalize in store, so later reads return the normalized
        // form.
        store(GameTranslationSdk.KEY_SCREEN_TARGET, code);
    }

    /** Stored at once (commit): the restart that follows ends the process. */
    public static void setAutoTranslateTargetLanguage(String code) {
        store(GameTranslationSdk.KEY_AUTO_TARGET, code);
    }

    public static boolean isFloatingToolEnabled(Context context) {
        // false until the switch is first stored.
        return context.getSharedPreferences(GameTranslationSdk.PREFS, Context.MODE_PRIVATE)
                .getBoolean(GameTranslationSdk.KEY_FLOATING_TOOL, false);
    }

    /** Stores the switch and shows or hides the translate floating icon over the game now. */
    public static void setFloatingToolEnabled(Context context, boolean enabled) {
        context.getSharedPreferences(GameTranslationSdk.PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(GameTranslationSdk.KEY_FLOATING_TOOL, enabled).commit();
        // The switch is written before the icon changes, so the stored value already matches what
        // is shown.
        GameTranslationSdk.showFloatingTool(enabled);
    }

    /** Starts the game afresh from its launcher and ends this process. */
    public static void restartGame(Context context) {
        // getLaunchIntentForPackage returns null when the package has no launcher activity; only
        // the kill then happens.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // NEW_TASK allows a non-activity context to start it; CLEAR_TASK drops the existing
            // task, so the launcher activity starts fresh.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        // The kill runs whether or not a relaunch was started.
        Process.killProcess(Process.myPid());
    }

    private static String read(String key) {
        SharedPreferences settings = GameTranslationSdk.settings();
        return settings == null ? null : settings.getString(key, null);
    }

    private static void store(String key, String code) {
        SharedPreferences settings = GameTranslationSdk.settings();
        if (settings != null) {
            // commit writes synchronously, unlike apply, so the value survives an immediate
            // killProcess.
            settings.edit().putString(key, Lang.normalize(code)).commit();
        }
    }
}
