package com.selroza.toolbox;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.View;

/**
 * Keeps a GLSurfaceView (Cocos and other GL engines) rendering while it moves into the mini window
 * and back: its GL thread is kept across the parent change, and with suppressCocosPause the host's
 * pause and stop are held back so the engine does not pause itself.
 */
final class GlSurfaceMiniWindowAdapter implements MiniWindowRenderAdapter {
    private final AiquMiniWindowCompatConfig config;
    private final GlSurfaceStateKeeper keeper = new GlSurfaceStateKeeper();

    GlSurfaceMiniWindowAdapter(AiquMiniWindowCompatConfig config) {
        this.config = config;
    }

    @Override
    public boolean supports(GameViewCapture.CapturedView capturedView) {
        return capturedView != null && config.isHookGlSurfaceView()
                && (capturedView.type == GameViewCapture.TargetType.GL_SURFACE || capturedView.view instanceof GLSurfaceView);
    }

    @Override
    public void beforeDetach(Activity activity, GameViewCapture.CapturedView capturedView) {
        AiquSpeedDebug.d("GlSurfaceMiniWindowAdapter beforeDetach view=" + capturedView.className);
        if (config.isSuppressCocosPause()) {
            MiniWindowLifecycleGate.activate(activity);
        }
        keeper.prepareDetach(capturedView.view);
    }

    /**
     * Runs before the overlay is added to the window manager, so the attach finds the kept thread.
     */
    @Override
    public void afterAttach(Activity activity, GameViewCapture.CapturedView capturedView, View overlayRoot) {
        AiquSpeedDebug.d("GlSurfaceMiniWindowAdapter afterAttach view=" + capturedView.className);
        keeper.restoreAfterAttach(capturedView.view);
    }

    @Override
    public void beforeMoveTaskToBack(Activity activity, GameViewCapture.CapturedView capturedView) {
        if (config.isSuppressCocosPause()) {
            MiniWindowLifecycleGate.activate(activity);
        }
        keeper.wakeRender(capturedView.view);
    }

    @Override
    public void beforeRestore(Activity activity, GameViewCapture.CapturedView capturedView) {
        AiquSpeedDebug.d("GlSurfaceMiniWindowAdapter beforeRestore view=" + capturedView.className);
    }

    /**
     * Back in the game's layout: the thread is kept again; restored into the background, the view
     * pauses as the host would have made it.
     */
    @Override
    public void afterRestore(Activity activity, GameViewCapture.CapturedView capturedView, boolean appForeground) {
        AiquSpeedDebug.d("GlSurfaceMiniWindowAdapter afterRestore view=" + capturedView.className + " foreground=" + appForeground);
        keeper.restoreForOriginalParent(capturedView.view);
        if (!appForeground && capturedView.view instanceof GLSurfaceView) {
            ((GLSurfaceView) capturedView.view).onPause();
        }
        MiniWindowLifecycleGate.deactivate(activity);
    }

    @Override
    public void onHostActivityPaused(Activity activity, GameViewCapture.CapturedView capturedView) {
        keeper.wakeRender(capturedView.view);
    }

    @Override
    public void onHostActivityStopped(Activity activity, GameViewCapture.CapturedView capturedView) {
        keeper.wakeRender(capturedView.view);
    }

    @Override
    public String name() {
        return "gl_surface";
    }
}
