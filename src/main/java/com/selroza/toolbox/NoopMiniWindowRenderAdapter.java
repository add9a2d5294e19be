/*
 * Fallback adapter that claims any capture and does nothing at any step, so callers always have an
 * adapter to call. It holds no state, so the one shared INSTANCE serves everywhere.
 */
package com.selroza.toolbox;

import android.app.Activity;
import android.view.View;

final class NoopMiniWindowRenderAdapter implements MiniWindowRenderAdapter {
    static final NoopMiniWindowRenderAdapter INSTANCE = new NoopMiniWindowRenderAdapter();

    /**
     * Private constructor, so INSTANCE is the only object of this class.
     */
    private NoopMiniWindowRenderAdapter() {
    }

    @Override
    public boolean supports(GameViewCapture.CapturedView capturedView) {
        // True even for a null capture, which is why it can close the registry's chain as the
        // final fallback.
        return true;
    }

    @Override
    public void beforeDetach(Activity activity, GameViewCapture.CapturedView capturedView) {
    }

    @Override
    public void afterAttach(Activity activity, GameViewCapture.CapturedView capturedView, View overlayRoot) {
    }

    @Override
    public void beforeMoveTaskToBack(Activity activity, GameViewCapture.CapturedView capturedView) {
    }

    @Override
    public void beforeRestore(Activity activity, GameViewCapture.CapturedView capturedView) {
    }

    @Override
    public void afterRestore(Activity activity, GameViewCapture.CapturedView capturedView, boolean appForeground) {
    }

    @Override
    public void onHostActivityPaused(Activity activity, GameViewCapture.CapturedView capturedView) {
    }

    @Override
    public void onHostActivityStopped(Activity activity, GameViewCapture.CapturedView capturedView) {
    }

    @Override
    public String name() {
        return "noop";
    }
}
