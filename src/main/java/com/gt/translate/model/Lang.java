package com.gt.translate.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Language codes used by the translation protocol and on-disk caches.
 *
 * <p>The built-in targets are only fallbacks. Callers may replace the target language set at
 * runtime.</p>
 */
public final class Lang {
  public static final String EN = "en";
  public static final String VI = "vi";
  public static final String ZH_CN = "zh-CN";
  public static final String ZH_TW = "zh-TW";

  /**
   * Insertion order is the order returned by supportedTargets. All access is under the Lang.class
   * lock.
   */
  private static final LinkedHashMap<String, String> TARGETS = new LinkedHashMap<>();
  static {
    resetFallbackTargets();
  }

  private Lang() {}

  /**
   * Normalise a locale to canonical form (zh / zh-Hans / zh-CN -> zh-CN; zh-Hant / zh-TW / zh-HK /
   * zh-MO -> zh-TW; otherwise the primary subtag is lowercased).
   */
  public static String normalize(String systemLocale) {
    if (systemLocale == null) return "";
    // Underscores become hyphens, so " zh_tw " and "zh-TW" match. Example: "en_us" becomes
    // "en-US".
    String s = systemLocale.trim().replace('_', '-');
    if (s.isEmpty()) return "";
    if (s.equalsIgnoreCase("zh-Hant") || s.equalsIgnoreCase("zh-TW")
        || s.equalsIgnoreCase("zh-HK") || s.equalsIgnoreCase("zh-MO")) {
      return ZH_TW;
    }
    if (s.equalsIgnoreCase("zh") || s.equalsIgnoreCase("zh-Hans")
        || s.equalsIgnoreCase("zh-CN")) {
      return ZH_CN;
    }
    // Two-letter subtags are uppercased, four-letter ones title-cased, and others kept. Example:
    // "sr-latn-rs" becomes "sr-Latn-RS"; "es-419" keeps "419".
    String[] parts = s.split("-");
    if (parts.length == 1) return parts[0].toLowerCase();
    StringBuilder builder = new StringBuilder(parts[0].toLowerCase());
    for (int i = 1; i < parts.length; i++) {
      String part = parts[i];
      if (part.length() == 2) {
        builder.append('-').append(part.toUpperCase());
      } else if (part.length() == 4) {
        builder.append('-').append(part.substring(0, 1).toUpperCase())
            .append(part.substring(1).toLowerCase());
      } else {
        builder.append('-').append(part);
      }
    }
    return builder.toString();
  }

  /** True for zh-CN or when the normalized code is in the current target set. */
  public static boolean isKnown(String lang) {
    // zh-CN counts as known even though it is never stored in TARGETS.
    String normalized = normalize(lang);
    return ZH_CN.equals(normalized) || isSupportedTarget(normalized);
  }

  /** True for any code other than Simplified or Traditional Chinese. */
  public static boolean isLatinLike(String lang) {
    String normalized = normalize(lang);
    // Also true for an empty or unrecognised code.
    return !ZH_CN.equals(normalized) && !ZH_TW.equals(normalized);
  }

  /** Whether this normalized code is in the current target-language list. */
  public static boolean isSupportedTarget(String lang) {
    String normalized = normalize(lang);
    // Normalization happens outside the lock; only the map read is guarded.
    synchronized (Lang.class) {
      return TARGETS.containsKey(normalized);
    }
  }

  /** Display label for a code, or the normalized code when no label is known. */
  public static String labelOf(String lang) {
    String normalized = normalize(lang);
    if (ZH_CN.equals(normalized)) return "\u7b80\u4f53\u4e2d\u6587";
    synchronized (Lang.class) {
      String label = TARGETS.get(normalized);
      return label == null || label.isEmpty() ? normalized : label;
    }
  }

  /** Replaces the selectable target-language set; ignored when no valid entry is given. */
  public static synchronized void registerTargets(List<LanguageOption> targets) {
    if (targets == null || targets.isEmpty()) return;
    LinkedHashMap<String, String> next = new LinkedHashMap<>();
    for (LanguageOption target : targets) {
      if (target == null) continue;
      String code = normalize(target.code);
      // Blank codes and zh-CN are skipped; zh-CN is handled apart from the target map. For
      // duplicate codes the last label wins, but the first position is kept.
      if (code.isEmpty() || ZH_CN.equals(code)) continue;
      String label = target.label;
      next.put(code, label == null || label.isEmpty() ? code : target.label);
    }
    // When no entry survives filtering, the current set is left unchanged rather than emptied.
    if (next.isEmpty()) return;
    TARGETS.clear();
    TARGETS.putAll(next);
  }

  /** Registers or updates one target language. */
  public static synchronized void registerTarget(LanguageOption target) {
    if (target == null) return;
    String code = normalize(target.code);
    if (code.isEmpty() || ZH_CN.equals(code)) return;
    String label = target.label;
    TARGETS.put(code, label == null || label.isEmpty() ? code : target.label);
  }

  /** Immutable copy; dynamic registration never exposes a concurrently-updated backing map. */
  public static synchronized List<LanguageOption> supportedTargets() {
    ArrayList<LanguageOption> result = new ArrayList<>();
    for (Map.Entry<String, String> e : TARGETS.entrySet()) {
      result.add(new LanguageOption(e.getKey(), e.getValue()));
    }
    return Collections.unmodifiableList(result);
  }

  private static void resetFallbackTargets() {
    // Runs only from the static initializer, where class initialization already serializes access.
    // It mutates TARGETS in place.
    LinkedHashMap<String, String> next = TARGETS;
    next.clear();
    next.put(EN, "English");
    next.put(VI, "Ti\u1ebfng Vi\u1ec7t");
    next.put(ZH_TW, "\u7e41\u9ad4\u4e2d\u6587");
  }
}
