/*
 * A single volatile flag: cancel sets it, and drawOverlay reads it before drawing.
 */
package mitanor.render;

/** One screen translation in flight; a newer request or hiding the icon cancels it. */
public final class PendingTask {
    public volatile boolean cancelled;
}
