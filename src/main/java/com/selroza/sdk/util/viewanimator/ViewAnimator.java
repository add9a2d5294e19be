/*
 * Builds and runs one property animation on one view, collecting property changes in a chain and
 * turning them into a single ObjectAnimator on start.
 */
package com.selroza.sdk.util.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.util.Property;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Animates properties of one view together: {@code animate(view)}, the properties with their
 * values, then {@link #start()}. The animator made by the first start is kept, so a later start
 * runs it again and {@link #cancel()} stops it.
 */
public class ViewAnimator {

    private final View view;
    /**
     * Each property call adds a holder here, and all of them run together in one animator.
     */
    private final List<PropertyValuesHolder> values = new ArrayList<>();
    /**
     * Milliseconds, used when no duration is set.
     */
    private long duration = 300;
    private Interpolator interpolator;
    private int repeatCount;
    private AnimationListener.Stop stopListener;
    /**
     * Null until the first start; holders, duration, repeat count and interpolator set after that
     * have no effect on it.
     */
    private ObjectAnimator animator;

    private ViewAnimator(View view) {
        this.view = view;
    }

    public static ViewAnimator animate(View view) {
        return new ViewAnimator(view);
    }

    public ViewAnimator translationX(float... x) {
        // With one value the view animates from its current translation to it; with two, such as 0
        // and 100, it animates from the first to the second.
        return property(View.TRANSLATION_X, x);
    }

    public ViewAnimator alpha(float... alpha) {
        return property(View.ALPHA, alpha);
    }

    public ViewAnimator rotation(float... rotation) {
        return property(View.ROTATION, rotation);
    }

    private ViewAnimator property(Property<View, Float> property, float... to) {
        values.add(PropertyValuesHolder.ofFloat(property, to));
        return this;
    }

    public ViewAnimator duration(long duration) {
        this.duration = duration;
        return this;
    }

    public ViewAnimator interpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    /**
     * How often the animation repeats after the first run; -1 for ever.
     */
    public ViewAnimator repeatCount(int repeatCount) {
        // Read only when start first builds the animator; with -1 the end, and so onStop, comes
        // only through cancel.
        this.repeatCount = repeatCount;
        return this;
    }

    public ViewAnimator onStop(AnimationListener.Stop listener) {
        // The listener is read when the animation ends, so setting it after start still takes
        // effect.
        stopListener = listener;
        return this;
    }

    public ViewAnimator start() {
        if (animator == null) {
            animator = ObjectAnimator.ofPropertyValuesHolder(view, values.toArray(new PropertyValuesHolder[0]));
            animator.setDuration(duration);
            animator.setRepeatCount(repeatCount);
            if (interpolator != null) {
                animator.setInterpolator(interpolator);
            }
            animator.addListener(new AnimatorListenerAdapter() {
                // A cancelled animator ends too, so onStop comes for both.
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (stopListener != null) {
                        stopListener.onStop();
                    }
                }
            });
        }
        animator.start();
        return this;
    }

    public void cancel() {
        if (animator != null) {
            // Before the first start there is no animator, so cancel does nothing.
            animator.cancel();
        }
    }
}
