package com.gt.translate.inject;

import mitanor.font.FontPatchManager;

import com.gt.translate.GameTranslationSdk;

import java.lang.ref.WeakReference;

/** Egret engine bridge for runtime text translation and font replacement. */
public final class EgretBridge {
  private static volatile WeakReference<FontPatchManager> fontPatchManager =
      new WeakReference<>(null);

  private EgretBridge() {}

  public static void attachFontPatchManager(FontPatchManager manager) {
    fontPatchManager = new WeakReference<>(manager);
  }

  /** Translates a runtime string; returns the original when no translation is available or on failure. */
  public static String translateText(String text) {
    try {
      // Null or empty text is returned as is, without calling the SDK.
      if (text == null || text.isEmpty()) return text;
      String translated = GameTranslationSdk.translateRuntimeText(text, "egret");
      // A null or empty translation counts as a miss.
      return translated == null || translated.isEmpty() ? text : translated;
    } catch (Throwable t) {
      return text;
    }
  }

  /** Returns the patched font path, or the original name when no font patch is available. */
  public static String fontName(String originalName) {
    try {
      FontPatchManager manager = fontPatchManager.get();
      if (manager == null) return originalName;
      String path = manager.path;
      // An empty or null patch path counts as no patch.
      return path == null || path.isEmpty() ? originalName : path;
    } catch (Throwable t) {
      return originalName;
    }
  }
}
