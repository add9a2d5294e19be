/*
 * Turns the touches of one floating window into moves of it: a down records the start, a move past
 * the touch slop starts a drag that follows the finger, and an up or cancel ends it. Subclasses
 * choose where a drag may start and what follows its end.
 */
package com.selroza.sdk.util.window.draggable;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.selroza.sdk.util.window.EasyWindow;

/**
 * Moves an {@link EasyWindow} with the finger. A touch becomes a drag once it has moved past the
 * touch slop; the callback hears its start, each move and its end.
 */
public abstract class BaseDraggable {

    public interface DraggingCallback {
        default void onStartDragging(EasyWindow<?> easyWindow) {
        }

        default void onExecuteDragging(EasyWindow<?> easyWindow) {
        }

        default void onStopDragging(EasyWindow<?> easyWindow) {
        }
    }

    private EasyWindow<?> window;
    private DraggingCallback draggingCallback;
    /**
     * touching means the current touch began where a drag may start; dragging means it has passed
     * the slop.
     */
    private boolean touching, dragging;
    /**
     * Raw screen coordinates of the down, which stay fixed while the window moves under the
     * finger.
     */
    private float downX, downY;
    private int startX, startY, x, y;

    public void setDraggingCallback(DraggingCallback callback) {
        draggingCallback = callback;
    }

    /**
     * Called by the window that this draggable moves.
     */
    public void start(EasyWindow<?> easyWindow) {
        // Must run before the first move, as EasyWindow.setDraggable ensures, because moves use
        // this window.
        window = easyWindow;
    }

    /**
     * Whether a touch that starts at this point of the window may drag it.
     */
    protected boolean isDraggableAt(float x, float y) {
        return true;
    }

    /**
     * Called when a drag ends, with the window's last position on the screen.
     */
    protected void onDragEnd(EasyWindow<?> easyWindow, int x, int y) {
    }

    /**
     * Takes each touch of the window; true while the touch drags it.
     */
    public boolean onTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = isDraggableAt(event.getX(), event.getY());
                dragging = false;
                downX = event.getRawX();
                downY = event.getRawY();
                // False lets the window's views take the down as well, so a tap still reaches
                // them.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!touching) {
                    return false;
                }
                float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
                View decor = window.getDecorView();
                if (!dragging) {
                    // Example: with a slop of 24 px, a move 10 px right and 10 px down, about 14
                    // px, is still a tap.
                    if (Math.hypot(dx, dy) < ViewConfiguration.get(decor.getContext()).getScaledTouchSlop()) {
                        return false;
                    }
                    dragging = true;
                    int[] at = new int[2];
                    // The window's place is read only when the drag starts; each later move adds
                    // the full offset from the down to it.
                    decor.getLocationOnScreen(at);
                    startX = at[0];
                    startY = at[1];
                    if (draggingCallback != null) {
                        draggingCallback.onStartDragging(window);
                    }
                }
                // Window at (100, 200), down at raw (150, 250), finger now at (190, 250): x = 100
                // + 40 = 140 and y = 200, so the finger keeps its spot on the window.
                x = startX + (int) dx;
                y = startY + (int) dy;
                window.moveTo(x, y);
                if (draggingCallback != null) {
                    draggingCallback.onExecuteDragging(window);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (!dragging) {
                    return false;
                }
                dragging = false;
                if (draggingCallback != null) {
                    draggingCallback.onStopDragging(window);
                }
                // The subclass hook runs after the callback's stop, with the last position passed
                // to moveTo.
                onDragEnd(window, x, y);
                return true;
            default:
                // Other actions, such as a second finger, count as taken only during a drag.
                return dragging;
        }
    }
}
