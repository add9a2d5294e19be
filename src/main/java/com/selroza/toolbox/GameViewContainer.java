package com.selroza.toolbox;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Holds the full-size game view, scaled down, inside the mini window. It clips its children and
 * keeps every touch from the game: the window's touch layer handles the gestures.
 */
final class GameViewContainer extends FrameLayout {
    GameViewContainer(Context context) {
        super(context);
        setClipChildren(true);
        setClipToPadding(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
