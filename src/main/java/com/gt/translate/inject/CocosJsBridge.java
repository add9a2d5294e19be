package com.gt.translate.inject;

import mitanor.font.FontPatchManager;
import mitanor.image.ImageCaptureReporter;
import mitanor.image.ImagePatchManager;

import com.gt.translate.GameTranslationSdk;

import java.lang.ref.WeakReference;

/**
 * JS-engine bridge. Managers are held through weak references so an old
 * {@link ImagePatchManager} is never kept alive by the bridge.
 */
public final class CocosJsBridge {
  /**
   * The fields are volatile so an attach on one thread is seen by the engine thread. Once a
   * manager is collected, the getters fall back to empty defaults.
   */
  private static volatile WeakReference<ImagePatchManager> imagePatchManager =
      new WeakReference<>(null);
  private static volatile WeakReference<ImageCaptureReporter> imageReporter =
      new WeakReference<>(null);
  private static volatile WeakReference<FontPatchManager> fontPatchManager =
      new WeakReference<>(null);

  private CocosJsBridge() {}

  /**
   * Replaces any earlier reference; passing null detaches.
   */
  public static void attachImagePatchManager(ImagePatchManager manager) {
    imagePatchManager = new WeakReference<>(manager);
  }

  public static void attachImageCaptureReporter(ImageCaptureReporter reporter) {
    imageReporter = new WeakReference<>(reporter);
  }

  public static void attachFontPatchManager(FontPatchManager manager) {
    fontPatchManager = new WeakReference<>(manager);
  }

  public static String fontPatchPath() {
    FontPatchManager manager = fontPatchManager.get();
    // Returns an empty string rather than null when no manager is attached.
    return manager == null ? "" : manager.path;
  }

  public static String fontPatchFamily() {
    FontPatchManager manager = fontPatchManager.get();
    return manager == null ? "" : manager.family;
  }

  public static boolean isImageCaptureEnabled() {
    ImageCaptureReporter reporter = imageReporter.get();
    ImagePatchManager patches = imagePatchManager.get();
    // Reported as enabled while the reporter is capturing or the patch manager holds any entries,
    // so engine-side hooks still run for patching when capture is off.
    return (reporter != null && reporter.capturing)
        || (patches != null && !patches.entries.isEmpty());
  }

  public static void reportImageAsset(String path, int width, int height) {
    ImageCaptureReporter reporter = imageReporter.get();
    if (reporter != null) reporter.reportAsset(path, width, height);
  }

  public static String resolveImagePatch(String path) {
    ImagePatchManager patches = imagePatchManager.get();
    // Returns an empty string, not null, when no patch manager is attached.
    return patches == null ? "" : patches.resolve(path);
  }

  public static String translateText(String text) {
    return GameTranslationSdk.translateRuntimeText(text, "cocos-js");
  }

  public static void reportDiagnostic(String message) {
    GameTranslationSdk.reportRuntimeDiagnostic(message);
  }
}
