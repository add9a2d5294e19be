package com.selroza.toolbox;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;


/**
 * Keeps a Flutter view drawing in the mini window: the host's pause and stop are held back and the
 * attached engine is told the app is resumed, again on delays. All Flutter calls go through
 * reflection.
 */
final class FlutterMiniWindowAdapter implements MiniWindowRenderAdapter {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public boolean supports(GameViewCapture.CapturedView capturedView) {
        return capturedView != null && (capturedView.type == GameViewCapture.TargetType.FLUTTER
                || GameViewCapture.hasClass(capturedView.view, "io.flutter.embedding.android.FlutterView")
                || GameViewCapture.hasClass(capturedView.view, "io.flutter.embedding.android.FlutterSurfaceView")
                || GameViewCapture.hasClass(capturedView.view, "io.flutter.embedding.android.FlutterTextureView"));
    }

    @Override
    public void beforeDetach(Activity activity, GameViewCapture.CapturedView capturedView) {
        MiniWindowLifecycleGate.activate(activity);
        lifecycle(capturedView.view, "appIsResumed");
    }

    @Override
    public void afterAttach(Activity activity, GameViewCapture.CapturedView capturedView, View overlayRoot) {
        wakeNowAndLater(capturedView.view);
    }

    @Override
    public void beforeMoveTaskToBack(Activity activity, GameViewCapture.CapturedView capturedView) {
        MiniWindowLifecycleGate.activate(activity);
        wakeNowAndLater(capturedView.view);
    }

    @Override
    public void beforeRestore(Activity activity, GameViewCapture.CapturedView capturedView) {
        AiquSpeedDebug.d("FlutterMiniWindowAdapter beforeRestore view=" + capturedView.className);
    }

    @Override
    public void afterRestore(Activity activity, GameViewCapture.CapturedView capturedView, boolean appForeground) {
        if (appForeground) {
            wakeNowAndLater(capturedView.view);
        } else {
            handler.removeCallbacksAndMessages(null);
            lifecycle(capturedView.view, "appIsPaused");
        }
        MiniWindowLifecycleGate.deactivate(activity);
    }

    @Override
    public void onHostActivityPaused(Activity activity, GameViewCapture.CapturedView capturedView) {
        wakeNowAndLater(capturedView.view);
    }

    @Override
    public void onHostActivityStopped(Activity activity, GameViewCapture.CapturedView capturedView) {
        wakeNowAndLater(capturedView.view);
    }

    @Override
    public String name() {
        return "flutter_view";
    }

    private void wakeNowAndLater(final View view) {
        wake(view);
        for (long delay : new long[]{100L, 500L, 1000L, 1500L, 2500L}) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    wake(view);
                }
            }, delay);
        }
    }

    private void wake(View view) {
        lifecycle(view, "appIsResumed");
        view.invalidate();
    }

    /**
     * Calls getAttachedFlutterEngine().getLifecycleChannel().<method>() on the view, or on its
     * parent when the view is Flutter's inner surface.
     */
    private static void lifecycle(View view, String method) {
        Object owner = view;
        for (int i = 0; i < 2 && owner != null; i++) {
            try {
                Object engine = call(owner, "getAttachedFlutterEngine");
                if (engine != null) {
                    call(call(engine, "getLifecycleChannel"), method);
                    AiquSpeedDebug.d("FlutterMiniWindowAdapter " + method + " view=" + view.getClass().getName());
                    return;
                }
            } catch (Throwable ignored) {
            }
            owner = owner instanceof View ? ((View) owner).getParent() : null;
        }
        AiquSpeedDebug.d("FlutterMiniWindowAdapter no engine for " + method + " view=" + view.getClass().getName());
    }

    private static Object call(Object target, String name) throws Exception {
        return target.getClass().getMethod(name).invoke(target);
    }
}
