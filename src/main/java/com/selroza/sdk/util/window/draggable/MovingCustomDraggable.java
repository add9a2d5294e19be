/*
 * Limits where a drag may start to one rectangle of the window.
 */
package com.selroza.sdk.util.window.draggable;

import android.graphics.Rect;

/**
 * Drags the window only by a touch that starts inside an area of it (its handle); touches
 * elsewhere stay with its views, such as a list that scrolls.
 */
public class MovingCustomDraggable extends BaseDraggable {

    private Rect draggableArea;

    /**
     * The area in the window's own coordinates; none means the whole window.
     */
    public void setDraggableArea(Rect area) {
        draggableArea = area;
    }

    @Override
    protected boolean isDraggableAt(float x, float y) {
        // The down's coordinates are relative to the window's root and truncated; Rect.contains
        // leaves out the right and bottom edges.
        return draggableArea == null || draggableArea.contains((int) x, (int) y);
    }
}
