package com.gt.translate.model;

/**
 * Canonical target-language value.
 *
 * <p>The code is normalized once on construction; the label is kept trimmed and falls back to the
 * code when blank.</p>
 */
public final class LanguageOption {
  /** Canonical language code such as {@code en}, {@code vi}, or {@code zh-TW}. */
  public final String code;

  /** Human-readable label; defaults to the code. */
  public final String label;

  public LanguageOption(String code, String label) {
    this.code = Lang.normalize(code);
    // The blank check is done after trimming. Example: "  " becomes the code, and " English "
    // becomes "English".
    this.label = label == null || label.trim().isEmpty() ? this.code : label.trim();
  }
}
