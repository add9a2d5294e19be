/*
 * Builds the matching key by NFKC folding and removing all whitespace; null gives the empty key.
 */
package mitanor.text;

import java.text.Normalizer;

/**
 * The key under which patch text matches "after normalisation": full-width forms folded (NFKC) and
 * all whitespace removed, so a line break the game inserts to wrap a label still matches.
 */
public abstract class TextNormalizer {

    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        // For example, "ＶＩＰ\n等级" becomes "VIP等级".
        return Normalizer.normalize(text, Normalizer.Form.NFKC).replaceAll("\\s+", "");
    }
}
