package com.selroza.sdk.util.window.draggable;

/**
 * Drags the window from any point of it and leaves it where the finger lets go.
 */
public class MovingDraggable extends BaseDraggable {
}
