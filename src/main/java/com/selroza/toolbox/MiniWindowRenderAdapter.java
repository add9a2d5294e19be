/*
 * Hooks that let an engine-specific adapter pause, resume and adjust a captured game view at each
 * step of moving it into the mini window and back, and on host activity pause and stop. supports
 * decides whether an adapter claims a capture, and name returns a short label.
 */
package com.selroza.toolbox;

import android.app.Activity;
import android.view.View;

interface MiniWindowRenderAdapter {
    boolean supports(GameViewCapture.CapturedView capturedView);

    void beforeDetach(Activity activity, GameViewCapture.CapturedView capturedView);

    void afterAttach(Activity activity, GameViewCapture.CapturedView capturedView, View overlayRoot);

    void beforeMoveTaskToBack(Activity activity, GameViewCapture.CapturedView capturedView);

    void beforeRestore(Activity activity, GameViewCapture.CapturedView capturedView);

    void afterRestore(Activity activity, GameViewCapture.CapturedView capturedView, boolean appForeground);

    void onHostActivityPaused(Activity activity, GameViewCapture.CapturedView capturedView);

    void onHostActivityStopped(Activity activity, GameViewCapture.CapturedView capturedView);

    String name();
}
