/*
 * Keeps a Unity player view running while it moves into and out of a mini window. At each
 * lifecycle hook it calls the view's resume and windowFocusChanged(true) through reflection, and
 * often repeats them over the next 2.5 s via main-thread posts. It activates a lifecycle gate
 * before detach and before moving the task back. afterRestore is the only hook that deactivates
 * the gate, and only a restore into the background pauses the view and cancels the pending wakes.
 * Methods are looked up by name, so a view without them is logged and skipped.
 */
package com.selroza.toolbox;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Method;

final class UnityMiniWindowAdapter implements MiniWindowRenderAdapter {
    /**
     * Bound to the main looper, so delayed wakes run on the UI thread.
     * removeCallbacksAndMessages(null) clears every post made through this handler, including
     * wakes queued for other views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public boolean supports(GameViewCapture.CapturedView target) {
        // A view counts if it is tagged UNITY or if UnityPlayer appears in its class hierarchy, so
        // subclasses also match.
        return target != null && (target.type == GameViewCapture.TargetType.UNITY || isUnityPlayer(target.view));
    }

    @Override
    public void beforeDetach(Activity activity, GameViewCapture.CapturedView target) {
        AiquSpeedDebug.d("UnityMiniWindowAdapter beforeDetach view=" + target.className);
        // The gate stays active from here until afterRestore deactivates it.
        MiniWindowLifecycleGate.activate(activity);
        wakeUnity(target.view, "beforeDetach");
    }

    @Override
    public void afterAttach(Activity activity, GameViewCapture.CapturedView target, View overlayView) {
        AiquSpeedDebug.d("UnityMiniWindowAdapter afterAttach view=" + target.className);
        wakeUnityNowAndLater(target.view, "afterAttach");
    }

    @Override
    public void beforeMoveTaskToBack(Activity activity, GameViewCapture.CapturedView target) {
        AiquSpeedDebug.d("UnityMiniWindowAdapter beforeMoveTaskToBack view=" + target.className);
        MiniWindowLifecycleGate.activate(activity);
        wakeUnityNowAndLater(target.view, "beforeMoveTaskToBack");
    }

    @Override
    public void beforeRestore(Activity activity, GameViewCapture.CapturedView target) {
        AiquSpeedDebug.d("UnityMiniWindowAdapter beforeRestore view=" + target.className);
        wakeUnity(target.view, "beforeRestore");
    }

    @Override
    public void afterRestore(Activity activity, GameViewCapture.CapturedView target, boolean appForeground) {
        AiquSpeedDebug.d("UnityMiniWindowAdapter afterRestore view=" + target.className + " foreground=" + appForeground);
        // A restore into background drops the queued wakes and pauses the player instead of
        // waking it. The gate is released in both cases.
        if (appForeground) {
            wakeUnityNowAndLater(target.view, "afterRestore");
        } else {
            handler.removeCallbacksAndMessages(null);
            pauseUnity(target.view, "afterRestoreBackground");
        }
        MiniWindowLifecycleGate.deactivate(activity);
    }

    /**
     * The host pausing is answered with a wake rather than a pause, so the player keeps being
     * resumed after the host activity leaves the foreground.
     */
    @Override
    public void onHostActivityPaused(Activity activity, GameViewCapture.CapturedView target) {
        AiquSpeedDebug.d("UnityMiniWindowAdapter onHostActivityPaused view=" + target.className);
        wakeUnityNowAndLater(target.view, "onHostActivityPaused");
    }

    @Override
    public void onHostActivityStopped(Activity activity, GameViewCapture.CapturedView target) {
        AiquSpeedDebug.d("UnityMiniWindowAdapter onHostActivityStopped view=" + target.className);
        wakeUnityNowAndLater(target.view, "onHostActivityStopped");
    }

    @Override
    public String name() {
        return "unity_player";
    }

    /**
     * Wakes now and again at 0.1, 0.5, 1, 1.5 and 2.5 s, so a pause arriving shortly after from
     * the host lifecycle is overridden. Repeated calls stack the posted wakes; only a restore into
     * the background cancels them.
     */
    private void wakeUnityNowAndLater(final View view, final String reason) {
        wakeUnity(view, reason);
        postWake(view, reason, 100L);
        postWake(view, reason, 500L);
        postWake(view, reason, 1000L);
        postWake(view, reason, 1500L);
        postWake(view, reason, 2500L);
    }

    /**
     * Each call posts its own Runnable, so one wakeUnityNowAndLater queues five delayed wakes.
     */
    private void postWake(final View view, final String reason, long delayMs) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fires even if the view has since been restored into the foreground or detached;
                // the Runnable keeps the view reachable until then.
                wakeUnity(view, reason + "_delay");
            }
        }, delayMs);
    }

    private void wakeUnity(View view, String reason) {
        if (view == null) {
            return;
        }
        AiquSpeedDebug.d("UnityMiniWindowAdapter " + reason + " resume/windowFocusChanged view=" + view.getClass().getName());
        // 通过 resume/windowFocusChanged 恢复 UnityPlayer 的渲染循环
        invokeNoArg(view, "resume");
        // Focus gain is reported after resume; pauseUnity uses the reverse order, reporting focus
        // loss before calling pause.
        invokeBoolean(view, "windowFocusChanged", true);
        try {
            // Failures from these plain View calls are swallowed, so a broken view cannot stop the
            // wake sequence or its posted repeats.
            view.requestFocus();
            view.requestLayout();
            view.invalidate();
            view.postInvalidate();
        } catch (Throwable ignored) {
        }
    }

    private void pauseUnity(View view, String reason) {
        if (view == null) {
            return;
        }
        AiquSpeedDebug.d("UnityMiniWindowAdapter " + reason + " pause/windowFocusChanged view=" + view.getClass().getName());
        invokeBoolean(view, "windowFocusChanged", false);
        invokeNoArg(view, "pause");
        try {
            view.clearFocus();
            view.invalidate();
            view.postInvalidate();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Compares class names while walking up the superclasses instead of using instanceof, so no
     * Unity class has to be loadable.
     */
    private static boolean isUnityPlayer(View view) {
        Class<?> cursor = view == null ? null : view.getClass();
        while (cursor != null) {
            if ("com.unity3d.player.UnityPlayer".equals(cursor.getName())) {
                return true;
            }
            cursor = cursor.getSuperclass();
        }
        return false;
    }

    /**
     * A missing method is logged at debug level and an invoke failure at error level; neither ever
     * reaches the caller.
     */
    private static void invokeNoArg(Object target, String methodName) {
        Method method = findMethod(target, methodName);
        if (method == null) {
            AiquSpeedDebug.d("UnityMiniWindowAdapter missing method=" + methodName + " target=" + target.getClass().getName());
            return;
        }
        try {
            method.invoke(target);
        } catch (Throwable thr) {
            AiquSpeedDebug.e("UnityMiniWindowAdapter invoke failed method=" + methodName
                    + " target=" + target.getClass().getName(), thr);
        }
    }

    private static void invokeBoolean(Object target, String methodName, boolean value) {
        Method method = findMethod(target, methodName, Boolean.TYPE);
        if (method == null) {
            method = findMethod(target, methodName, Boolean.TYPE);
        }
        if (method == null) {
            AiquSpeedDebug.d("UnityMiniWindowAdapter missing method=" + methodName
                    + "(boolean) target=" + target.getClass().getName());
            return;
        }
        try {
            method.invoke(target, value);
        } catch (Throwable thr) {
            AiquSpeedDebug.e("UnityMiniWindowAdapter invoke failed method=" + methodName
                    + " target=" + target.getClass().getName(), thr);
        }
    }

    /**
     * Searches declared methods from the runtime class upward, so private and protected ones are
     * found and made accessible. It then falls back to getMethod, which only finds public methods,
     * including ones from interfaces. Returns null if nothing matches.
     */
    private static Method findMethod(Object target, String methodName, Class<?>... parameterTypes) {
        if (target == null) {
            return null;
        }
        Class<?> cursor = target.getClass();
        while (cursor != null) {
            try {
                Method method = cursor.getDeclaredMethod(methodName, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (Throwable ignored) {
                cursor = cursor.getSuperclass();
            }
        }
        try {
            Method method = target.getClass().getMethod(methodName, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
