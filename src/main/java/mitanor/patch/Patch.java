/*
 * Indexes the entries of one translation patch by kind and answers whether a given source string
 * should be ignored. addEntry routes each entry either into lookups keyed by raw and normalized
 * source or into ordered pattern lists, and isIgnored checks the ignore structures cheapest first.
 */
package mitanor.patch;

import mitanor.text.TextNormalizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public final class Patch {
    public final int version;
    public final HashMap<String, String> exactTranslations;
    public final HashMap<String, String> normalizedTranslations;
    public final ArrayList<Entry> patterns;
    public final HashSet<String> ignoredSources;
    public final HashSet<String> ignoredNormalized;
    public final ArrayList<Entry> ignoredPatterns;

    public Patch(int version) {
        this.exactTranslations = new HashMap<>();
        this.normalizedTranslations = new HashMap<>();
        this.patterns = new ArrayList<>();
        this.ignoredSources = new HashSet<>();
        this.ignoredNormalized = new HashSet<>();
        this.ignoredPatterns = new ArrayList<>();
        this.version = version;
    }

    public final void addEntry(Entry entry) {
        // Ignored entries never reach the translation maps; whether a placeholder template exists
        // decides between the pattern list and the two ignore sets.
        if (entry.ignored) {
            if (entry.pattern != null) {
                this.ignoredPatterns.add(entry);
            } else {
                this.ignoredSources.add(entry.source);
                this.ignoredNormalized.add(TextNormalizer.normalize(entry.source));
            }
        } else if (entry.pattern != null) {
            this.patterns.add(entry);
        } else {
            // Both maps use put, so a later entry with the same source, or the same normalized
            // form, replaces the earlier target.
            this.exactTranslations.put(entry.source, entry.target);
            this.normalizedTranslations.put(TextNormalizer.normalize(entry.source), entry.target);
        }
    }

    public final boolean isIgnored(String source) {
        if (source == null) {
            return false;
        }
        // The exact and normalized set lookups run before the linear scan over ignored patterns.
        if (this.ignoredSources.contains(source) || this.ignoredNormalized.contains(TextNormalizer.normalize(source))) {
            return true;
        }
        Iterator<Entry> it = this.ignoredPatterns.iterator();
        while (it.hasNext()) {
            Entry entry = it.next();
            // A non-null result means the template's anchored regex matched the whole source.
            if (entry.pattern.format(source) != null) {
                return true;
            }
        }
        return false;
    }
}
