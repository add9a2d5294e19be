/*
 * Bundles one source/target pair with its ignored flag and the template compiled from them, which
 * stays null when the source has no placeholders.
 */
package mitanor.patch;

public final class Entry {
    public final String source;
    public final String target;
    public final boolean ignored;
    public final PlaceholderTemplate pattern;

    public Entry(String source, String target, boolean ignored) {
        this.source = source;
        this.target = target;
        this.ignored = ignored;
        this.pattern = PlaceholderTemplate.compile(source, target);
    }
}
