package com.gt.translate.model;

/**
 * Result of translating one runtime string.
 *
 * <p>{@link #origin} tells where the translation came from; {@link #isHit()} is true for any origin
 * other than {@link Source#ORIGINAL}.</p>
 */
public final class TranslationResult {
  /**
   * ORIGINAL is the only miss value; any constant added here counts as a hit in isHit.
   */
  public enum Source {
    /** Exact match in the translation patch. */
    PATCH_EXACT,
    /** Match in the translation patch after normalisation. */
    PATCH_NORMALIZED,
    /** Match against a template in the translation patch. */
    PATCH_TEMPLATE,
    /** Returned by the backend. */
    BACKEND,
    /** No translation found; the original input is returned. */
    ORIGINAL
  }

  public final String source;
  public final String target;
  public final Source origin;

  private TranslationResult(String source, String target, Source origin) {
    this.source = source;
    this.target = target;
    this.origin = origin;
  }

  public static TranslationResult of(String source, String target, Source origin) {
    return new TranslationResult(source, target, origin);
  }

  public static TranslationResult original(String source) {
    // For a miss, target is the same string as source.
    return new TranslationResult(source, source, Source.ORIGINAL);
  }

  /** True unless this result is the unchanged original input. */
  public boolean isHit() {
    // isHit and isMissing are always exact complements. A null origin counts as a hit.
    return origin != Source.ORIGINAL;
  }

  /** True iff the SDK had no translation for {@link #source} and returned the input unchanged. */
  public boolean isMissing() {
    return origin == Source.ORIGINAL;
  }
}
