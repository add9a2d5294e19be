package com.gt.translate.image;

import mitanor.log.ErrorLog;
import mitanor.util.DebugLog;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * JNI shim for the native image hook.
 *
 * <p>The native library is optional: when it fails to load, calls return false, null or an empty
 * result and no native work is performed.
 */
public final class ImageNativeBridge {
  private static final String POLICY_PREFS = "gt_image_patch_policy";
  private static final String KEY_EARLY_HOOK_ALLOWED = "early_hook_allowed";
  private static final String KEY_EARLY_CAPTURE_ENABLED = "early_capture_enabled";
  /**
   * Fixed once during class initialization. Every public method checks it first, so no native
   * method is called when the library failed to load; calling one then would throw
   * UnsatisfiedLinkError.
   */
  private static final boolean LOADED;

  static {
    // A local is used because a final static field cannot be assigned in both the try and the
    // catch branch.
    boolean loaded;
    try {
      System.loadLibrary("gtimagepatch");
      loaded = true;
    } catch (Throwable t) {
      ErrorLog.log(t, new StringBuilder("image patch native library unavailable: "));
      loaded = false;
    }
    LOADED = loaded;
  }

  private ImageNativeBridge() {}

  public static boolean isLoaded() {
    return LOADED;
  }

  /**
   * Installs the native image hook using the given cache directory. Returns false when the library
   * is missing or the install fails.
   */
  public static boolean install(String cacheDir) {
    if (!LOADED) return false;
    try {
      return nativeInstall(cacheDir);
    } catch (Throwable t) {
      ErrorLog.log(t, new StringBuilder("image hook install failed: "));
      return false;
    }
  }

  /**
   * Early boot hook driven only by locally cached policy preferences. Does nothing unless the
   * cached policy allows the early hook.
   */
  public static boolean installFromCachedPolicy(Context context) {
    if (!LOADED || context == null) return false;
    try {
      // Use the application context when there is one, and keep the given context when
      // getApplicationContext returns null.
      Context app = context.getApplicationContext();
      if (app != null) context = app;
      SharedPreferences prefs =
          context.getSharedPreferences(POLICY_PREFS, Context.MODE_PRIVATE);
      // Both policy keys default to false, so a policy that was never written leaves the hook
      // uninstalled.
      if (!prefs.getBoolean(KEY_EARLY_HOOK_ALLOWED, false)) return false;

      File dir = new File(context.getCacheDir(), "gt_translation/image_capture/native");
      //noinspection ResultOfMethodCallIgnored
      dir.mkdirs();
      boolean installed = install(dir.getAbsolutePath());
      // Capture is switched on only after a successful install, and only when the cached policy
      // also enables it.
      if (installed && prefs.getBoolean(KEY_EARLY_CAPTURE_ENABLED, false)) {
        setCaptureEnabled(true);
      }
      DebugLog.info("isolated image hook installed before game Application.onCreate=" + installed);
      return installed;
    } catch (Throwable t) {
      ErrorLog.log(t, new StringBuilder("early isolated image hook unavailable: "));
      return false;
    }
  }

  public static void setCaptureEnabled(boolean enabled) {
    if (LOADED) nativeSetCaptureEnabled(enabled);
  }

  /** Returns the pending native capture rows; never null. */
  public static String[] drainCaptures() {
    if (!LOADED) return new String[0];
    String[] rows = nativeDrainCaptures();
    // The native side may return null; callers always get an array, possibly empty.
    return rows == null ? new String[0] : rows;
  }

  public static void discardCaptures() {
    if (LOADED) nativeDiscardCaptures();
  }

  /**
   * The patch-set methods return false and do no native work when the library is not loaded.
   */
  public static boolean beginPatchSet(int generation, long declaredBytes) {
    return LOADED && nativeBeginPatchSet(generation, declaredBytes);
  }

  public static boolean stagePatch(String rawAssetPath, int width, int height, byte[] png) {
    return LOADED && nativeStagePatch(rawAssetPath, width, height, png);
  }

  public static boolean commitPatchSet() {
    return LOADED && nativeCommitPatchSet();
  }

  public static void clearPatchSet() {
    if (LOADED) nativeClearPatchSet();
  }

  public static boolean enqueueExternalAsset(
      byte[] encryptedPayload,
      int width,
      int height,
      int format,
      boolean ciphered,
      String retainPath) {
    // A null or empty payload is rejected before JNI. A null retainPath is sent as an empty
    // string, so the native side never receives null for it.
    if (!LOADED || encryptedPayload == null || encryptedPayload.length == 0) return false;
    return nativeEnqueueExternalAsset(
        encryptedPayload, width, height, format, ciphered, retainPath == null ? "" : retainPath);
  }

  public static byte[] decryptCocosAsset(byte[] encrypted) {
    // Returns null when the library is missing or the input is null. Otherwise the native result
    // is returned unchanged.
    if (!LOADED || encrypted == null) return null;
    return nativeDecryptCocosAsset(encrypted);
  }

  public static byte[] encryptCocosAsset(byte[] plain) {
    if (!LOADED || plain == null) return null;
    return nativeEncryptCocosAsset(plain);
  }

  private static native boolean nativeInstall(String cacheDir);
  private static native void nativeSetCaptureEnabled(boolean enabled);
  private static native String[] nativeDrainCaptures();
  private static native void nativeDiscardCaptures();
  private static native boolean nativeBeginPatchSet(int generation, long declaredBytes);
  private static native boolean nativeStagePatch(
      String rawAssetPath, int width, int height, byte[] png);
  private static native boolean nativeCommitPatchSet();
  private static native void nativeClearPatchSet();
  private static native boolean nativeEnqueueExternalAsset(
      byte[] payload, int width, int height, int format, boolean ciphered, String retainPath);
  private static native byte[] nativeDecryptCocosAsset(byte[] encrypted);
  private static native byte[] nativeEncryptCocosAsset(byte[] plain);
}
