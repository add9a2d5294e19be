/*
 * Moves a window with the finger, then animates it horizontally to the nearer screen edge,
 * reporting the side and the animation's start and end.
 */
package com.selroza.sdk.util.window.draggable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

import com.selroza.sdk.util.window.EasyWindow;

/**
 * Drags the window, and when the finger lets go, slides it back to the nearer side edge of the
 * screen.
 */
public class SpringBackDraggable extends BaseDraggable {

    public interface SpringBackAnimCallback {
        void onSpringBackAnimationStart(EasyWindow<?> easyWindow, Animator animator);

        void onSpringBackAnimationEnd(EasyWindow<?> easyWindow, Animator animator);

        /**
         * The edge that the window goes back to, "left" or "right", told before the slide.
         */
        void onSpringBackDirection(String direction);
    }

    private SpringBackAnimCallback springBackAnimCallback;

    public void setSpringBackAnimCallback(SpringBackAnimCallback callback) {
        springBackAnimCallback = callback;
    }

    @Override
    protected void onDragEnd(EasyWindow<?> easyWindow, int x, int y) {
        View decor = easyWindow.getDecorView();
        int screenWidth = decor.getResources().getDisplayMetrics().widthPixels;
        // The window's centre decides: on a screen 1080 wide with a window 200 wide, letting go at
        // x = 300 gives a centre of 400, under 540, so left; at x = 500 the centre is 600, so
        // right.
        boolean left = x + decor.getWidth() / 2 < screenWidth / 2;
        if (springBackAnimCallback != null) {
            springBackAnimCallback.onSpringBackDirection(left ? "left" : "right");
        }
        // Left ends at 0 and right at the screen width minus the window's width, 880 in that
        // example, so the window sits flush with the edge.
        ValueAnimator animator = ValueAnimator.ofInt(x, left ? 0 : screenWidth - decor.getWidth());
        animator.setDuration(300);
        // Each frame moves the window through moveTo, keeping the height where the finger let go.
        animator.addUpdateListener(animation -> easyWindow.moveTo((int) animation.getAnimatedValue(), y));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The callback field is read at each event, so it may be set or changed while the
                // slide runs.
                if (springBackAnimCallback != null) {
                    springBackAnimCallback.onSpringBackAnimationStart(easyWindow, animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (springBackAnimCallback != null) {
                    springBackAnimCallback.onSpringBackAnimationEnd(easyWindow, animation);
                }
            }
        });
        animator.start();
    }
}
