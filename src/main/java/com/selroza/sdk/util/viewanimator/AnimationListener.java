/*
 * Declares the callback interfaces that ViewAnimator calls.
 */
package com.selroza.sdk.util.viewanimator;

/**
 * Listeners of a {@link ViewAnimator}.
 */
public interface AnimationListener {

    /**
     * Called when the animation ends, and also when it is cancelled.
     */
    interface Stop {
        void onStop();
    }
}
