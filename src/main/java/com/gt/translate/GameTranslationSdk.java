/*
 * Sets up runtime translation for one game. init reads the stored auto-translation target, loads
 * that target's patch, font and image managers, and attaches them to the Cocos and Egret bridges
 * that engine scripts call. translateRuntimeText then looks strings up in the loaded patch. An
 * image policy is fetched in the background into its own preferences file for later launches. The
 * screen-translation overlay is rebuilt on each init. All state is static: context and patch are
 * volatile for readers on other threads, and init and showFloatingTool lock on the class.
 */
package com.gt.translate;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.gt.translate.image.ImageNativeBridge;
import com.gt.translate.inject.CocosJsBridge;
import com.gt.translate.inject.EgretBridge;
import com.gt.translate.model.Lang;

import mitanor.font.FontPatchManager;
import mitanor.image.ImageCaptureReporter;
import mitanor.image.ImagePatchManager;
import mitanor.log.ErrorLog;
import mitanor.patch.Patch;
import mitanor.patch.PatchLoader;
import mitanor.render.OverlayRenderer;
import mitanor.text.TextNormalizer;
import mitanor.util.DebugLog;
import mitanor.util.FileUtil;
import mitanor.util.MainThread;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * Game translation: runtime text, font and images from the game's patch for the stored auto
 * translation language (the engine calls in through CocosJsBridge / EgretBridge), and screen
 * translation through the floating icon. The settings live in one preferences file.
 */
public final class GameTranslationSdk {
    public static final String PREFS = "gt_translation_settings";
    public static final String KEY_AUTO_TARGET = "auto_target_language";
    public static final String KEY_SCREEN_TARGET = "screen_target_language";
    public static final String KEY_FLOATING_TOOL = "floating_tool_enabled";
    /** Manifest meta-data: base address of the translation backend. */
    static final String META_BACKEND_BASE_URL = "com.gt.translate.BACKEND_BASE_URL";

    /**
     * The application context stored by init. It is null before init, which is when settings()
     * returns null.
     */
    private static volatile Context context;
    /**
     * Replaced as a whole by each init, and null when auto translation is off.
     */
    private static volatile Patch patch;
    // The bridges hold weak references only; these keep the managers alive.
    private static FontPatchManager fontPatches;
    private static ImagePatchManager imagePatches;
    private static ImageCaptureReporter captureReporter;
    private static OverlayRenderer overlay;

    private GameTranslationSdk() {
    }

    /**
     * Loads the game's patch for the stored target, attaches it to the engine bridges, fetches the
     * game's image policy in the background, and shows the floating icon when it is on.
     */
    public static synchronized void init(Activity activity, String gameId) {
        Context app = activity.getApplicationContext();
        context = app;
        // settings() works here because context was set on the line above.
        String target = Lang.normalize(settings().getString(KEY_AUTO_TARGET, ""));
        // With no stored target, auto is false: patch and both patch managers are null, and
        // translateRuntimeText returns every text unchanged.
        boolean auto = !target.isEmpty();
        patch = auto ? new PatchLoader(app, gameId, Lang.ZH_CN).loadPatch(target) : null;
        fontPatches = auto ? new FontPatchManager(app, gameId, target) : null;
        imagePatches = auto ? new ImagePatchManager(app, gameId, target) : null;
        captureReporter = new ImageCaptureReporter(app);
        // Called with null as well when auto is off, so the bridges always get this init's
        // managers.
        CocosJsBridge.attachFontPatchManager(fontPatches);
        CocosJsBridge.attachImagePatchManager(imagePatches);
        CocosJsBridge.attachImageCaptureReporter(captureReporter);
        EgretBridge.attachFontPatchManager(fontPatches);
        // Installs from what an earlier launch cached, before this launch's policy fetch has had
        // any chance to finish.
        ImageNativeBridge.installFromCachedPolicy(app);
        // The fetch is queued rather than run here, so init returns before any network reply
        // arrives.
        MainThread.executor.execute(() -> cacheImagePolicy(app, gameId));

        // The previous overlay's icon is hidden before that overlay is replaced.
        if (overlay != null) {
            overlay.setIconShown(false);
        }
        overlay = new OverlayRenderer(activity, backendUrl(app));
        // The icon stays off unless the setting was stored as true.
        overlay.setIconShown(settings().getBoolean(KEY_FLOATING_TOOL, false));
    }

    /** The settings, or null before init. */
    public static SharedPreferences settings() {
        Context app = context;
        return app == null ? null : app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized void showFloatingTool(boolean shown) {
        // Before init this does nothing, and the choice is not saved to the settings.
        if (overlay != null) {
            overlay.setIconShown(shown);
        }
    }

    /**
     * The patch's translation (ignored, exact, normalised, then template), or the text itself. Never
     * throws: the engine calls it bare.
     */
    public static String translateRuntimeText(String text, String engine) {
        try {
            // The volatile field is read once, so a concurrent init cannot swap the patch in the
            // middle of a lookup.
            Patch p = patch;
            // Null, empty and ignored texts come back as they are.
            if (p == null || text == null || text.isEmpty() || p.isIgnored(text)) {
                return text;
            }
            String found = p.exactTranslations.get(text);
            if (found == null) {
                found = p.normalizedTranslations.get(TextNormalizer.normalize(text));
            }
            // Patterns are tried in list order and the first non-null result wins. Example: exact
            // and normalised lookups miss, pattern 0 returns null, pattern 1 returns "X", so "X"
            // is returned.
            for (int i = 0; found == null && i < p.patterns.size(); i++) {
                found = p.patterns.get(i).pattern.format(text);
            }
            return found == null ? text : found;
        } catch (Throwable t) {
            ErrorLog.log(t, new StringBuilder("runtime text (").append(engine).append(") not translated: "));
            return text;
        }
    }

    public static void reportRuntimeDiagnostic(String message) {
        DebugLog.warn(message);
    }

    /**
     * Fetches the game's image policy from the backend and caches it for the capture and the next
     * boot's early hook (ImageCaptureReporter, ImageNativeBridge.installFromCachedPolicy).
     */
    private static void cacheImagePolicy(Context app, String gameId) {
        try {
            // The base is used as a prefix, so it must end in "/". With no meta-data the base is
            // "", the URL has no protocol, and new URL throws; that exception is caught and logged
            // below.
            URLConnection connection = new URL(backendUrl(app) + "gt/image/policy?game="
                    + URLEncoder.encode(gameId, "UTF-8")).openConnection();
            // 10 seconds to connect and 30 seconds to read.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            JSONObject reply = new JSONObject(FileUtil.readString(connection.getInputStream()));
            // Only code 1 counts as success. A missing code reads as 0 and fails with the reply's
            // msg.
            if (reply.optInt("code") != 1) {
                throw new IOException(reply.optString("msg"));
            }
            // A flag missing from the reply is stored as false. apply writes in the background.
            app.getSharedPreferences("gt_image_patch_policy", Context.MODE_PRIVATE).edit()
                    .putBoolean("early_hook_allowed", reply.optBoolean("early_hook_allowed"))
                    .putBoolean("early_capture_enabled", reply.optBoolean("early_capture_enabled"))
                    .apply();
        } catch (Exception e) {
            ErrorLog.log(e, new StringBuilder("image policy not fetched: "));
        }
    }

    /**
     * Reads the manifest meta-data on each call and returns "" when the meta-data or the key is
     * absent.
     */
    private static String backendUrl(Context app) {
        try {
            Bundle metaData = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? "" : metaData.getString(META_BACKEND_BASE_URL, "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
