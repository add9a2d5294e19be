/*
 * Pauses and resumes a LayaAir SurfaceView game as it moves into and out of the mini window,
 * driven by the MiniWindowRenderAdapter callbacks. Each resume or pause tries the Laya runtime
 * object first, then the canvas view's own method, then a static JNI entry point, all through
 * reflection. It then sets the view's focus and visibility. A frame guard is switched in both a
 * Java proxy and native code: on at detach, at restore and at host pause, then off again after
 * fixed delays. The delayed resumes, rehook and guard switches all share one main-thread Handler,
 * and only a background restore clears it.
 */
package com.selroza.toolbox;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;

import com.longss.nativehook.NativeSpeed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

final class LayaSurfaceMiniWindowAdapter implements MiniWindowRenderAdapter {
    /**
     * All delayed work runs on the main thread. Posts from earlier events still fire after later
     * events; only a restore into the background removes them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * All four checks must hold; a null capture, another target type, a view that is not a
     * SurfaceView, or a class name outside the layaair. package leaves the capture to the next
     * adapter in RenderAdapterRegistry.
     */
    @Override
    public boolean supports(GameViewCapture.CapturedView capturedView) {
        return capturedView != null
                && capturedView.type == GameViewCapture.TargetType.LAYA_SURFACE
                && capturedView.view instanceof SurfaceView
                && capturedView.className.startsWith("layaair.");
    }

    @Override
    public void beforeDetach(Activity activity, GameViewCapture.CapturedView capturedView) {
        AiquSpeedDebug.d("LayaSurfaceMiniWindowAdapter beforeDetach view=" + capturedView.className);
        // Marks this activity so MiniWindowLifecycleGate.shouldSuppress reports true for it until
        // afterRestore deactivates the gate.
        MiniWindowLifecycleGate.activate(activity);
        // The guard is turned on before the engine is paused and stays on until afterAttach's
        // delayed calls turn it off.
        setFrameGuard(true, "beforeDetach");
        pauseLaya(activity, capturedView.view, "beforeDetach");
    }

    @Override
    public void afterAttach(Activity activity, GameViewCapture.CapturedView capturedView, View overlayRoot) {
        AiquSpeedDebug.d("LayaSurfaceMiniWindowAdapter afterAttach view=" + capturedView.className);
        // Resumes at once and then four more times, at 100, 300, 700 and 1200 ms.
        resumeLayaNowAndLater(activity, capturedView.view, "afterAttach");
        // The native hook is re-applied at 80 ms, before the first delayed resume at 100 ms runs.
        postRehook("afterAttach", 80L);
        // Two off switches, at 2500 and 4000 ms; the second one also undoes an on state set by any
        // event that falls between them.
        postFrameGuard(false, "afterAttach", 2500L);
        postFrameGuard(false, "afterAttach", 4000L);
    }

    @Override
    public void beforeMoveTaskToBack(Activity activity, GameViewCapture.CapturedView capturedView) {
        AiquSpeedDebug.d("LayaSurfaceMiniWindowAdapter beforeMoveTaskToBack view=" + capturedView.className);
        // Activating again replaces whatever activity the gate held before with this one.
        MiniWindowLifecycleGate.activate(activity);
        resumeLayaNowAndLater(activity, capturedView.view, "beforeMoveTaskToBack");
    }

    @Override
    public void beforeRestore(Activity activity, GameViewCapture.CapturedView capturedView) {
        AiquSpeedDebug.d("LayaSurfaceMiniWindowAdapter beforeRestore view=" + capturedView.className);
        // Guard on and engine resumed at once, with no delayed retries here; the retries come in
        // afterRestore.
        setFrameGuard(true, "beforeRestore");
        resumeLaya(activity, capturedView.view, "beforeRestore");
    }

    @Override
    public void afterRestore(Activity activity, GameViewCapture.CapturedView capturedView, boolean appForeground) {
        AiquSpeedDebug.d("LayaSurfaceMiniWindowAdapter afterRestore view=" + capturedView.className
                + " foreground=" + appForeground);
        // A background restore drops the queued resumes, pauses the engine and clears the guard at
        // once, not on a delay.
        if (appForeground) {
            resumeLayaNowAndLater(activity, capturedView.view, "afterRestore");
            // The guard goes off at 260 ms, after the 100 ms resume and before the 300 ms one; off
            // switches posted by earlier events may still fire later as well.
            postFrameGuard(false, "afterRestore", 260L);
        } else {
            // Passing null removes every pending post, including the rehook and guard switches, so
            // nothing resumes the engine after it is paused below.
            handler.removeCallbacksAndMessages(null);
            pauseLaya(activity, capturedView.view, "afterRestoreBackground");
            setFrameGuard(false, "afterRestoreBackground");
        }
        // Runs in both branches; the gate is cleared only if it holds this activity, no activity,
        // or one that has been collected.
        MiniWindowLifecycleGate.deactivate(activity);
    }

    @Override
    public void onHostActivityPaused(Activity activity, GameViewCapture.CapturedView capturedView) {
        AiquSpeedDebug.d("LayaSurfaceMiniWindowAdapter onHostActivityPaused view=" + capturedView.className);
        // On a host pause the engine is resumed, not paused, with the same delayed retries, and
        // the guard is turned on.
        setFrameGuard(true, "onHostActivityPaused");
        resumeLayaNowAndLater(activity, capturedView.view, "onHostActivityPaused");
    }

    @Override
    public void onHostActivityStopped(Activity activity, GameViewCapture.CapturedView capturedView) {
        AiquSpeedDebug.d("LayaSurfaceMiniWindowAdapter onHostActivityStopped view=" + capturedView.className);
        resumeLayaNowAndLater(activity, capturedView.view, "onHostActivityStopped");
        // Only the guard's off switch is posted here; this handler never turns the guard on.
        postFrameGuard(false, "onHostActivityStopped", 2500L);
    }

    @Override
    public String name() {
        return "laya_surface";
    }

    /**
     * Five attempts in total; each delayed one logs its reason with a _delay suffix.
     */
    private void resumeLayaNowAndLater(final Activity activity, final View view, final String reason) {
        resumeLaya(activity, view, reason);
        postResume(activity, view, reason, 100L);
        postResume(activity, view, reason, 300L);
        postResume(activity, view, reason, 700L);
        postResume(activity, view, reason, 1200L);
    }

    /**
     * The runnable holds strong references to the activity and view until it runs or is removed by
     * a background restore.
     */
    private void postResume(final Activity activity, final View view, final String reason, long delayMs) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resumeLaya(activity, view, reason + "_delay");
            }
        }, delayMs);
    }

    /**
     * Any Throwable from the native call, such as an UnsatisfiedLinkError, is logged and
     * swallowed, so the handler keeps running later posts.
     */
    private void postRehook(final String reason, long delayMs) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    NativeSpeed.ensureLayaMiniWindowHook();
                    AiquSpeedDebug.d("LayaSurfaceMiniWindowAdapter native rehook reason=" + reason);
                } catch (Throwable throwable) {
                    AiquSpeedDebug.e("LayaSurfaceMiniWindowAdapter native rehook failed reason=" + reason, throwable);
                }
            }
        }, delayMs);
    }

    private void postFrameGuard(final boolean enabled, final String reason, long delayMs) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setFrameGuard(enabled, reason + "_delay");
            }
        }, delayMs);
    }

    /**
     * The Java proxy is switched first, then the native side; each is tried whatever the other's
     * outcome, and failures only log.
     */
    private void setFrameGuard(boolean enabled, String reason) {
        setProxyFrameGuard(enabled, reason);
        try {
            NativeSpeed.setLayaMiniFrameGuard(enabled);
            AiquSpeedDebug.d("LayaSurfaceMiniWindowAdapter frameGuard enabled=" + enabled
                    + " reason=" + reason);
        } catch (Throwable throwable) {
            AiquSpeedDebug.e("LayaSurfaceMiniWindowAdapter frameGuard failed enabled=" + enabled
                    + " reason=" + reason, throwable);
        }
    }

    /**
     * A static method on a Laya class looked up by name; when the class or method is absent, only
     * a debug line is logged.
     */
    private void setProxyFrameGuard(boolean enabled, String reason) {
        try {
            Class<?> cls = Class.forName("layaair.game.browser.ConchJNIProxy");
            Method method = cls.getDeclaredMethod("setFrameGuard", boolean.class);
            method.setAccessible(true);
            method.invoke(null, enabled);
            AiquSpeedDebug.d("LayaSurfaceMiniWindowAdapter proxyFrameGuard enabled=" + enabled
                    + " reason=" + reason);
        } catch (Throwable throwable) {
            AiquSpeedDebug.d("LayaSurfaceMiniWindowAdapter proxyFrameGuard unavailable reason=" + reason
                    + " error=" + throwable.getClass().getSimpleName());
        }
    }

    /**
     * Each source is tried only if the earlier ones failed; an exception thrown inside a target
     * method counts as a failure and moves on to the next source. The view is made active whatever
     * the outcome.
     */
    private void resumeLaya(Activity activity, View view, String reason) {
        if (view == null) {
            return;
        }
        // Try the runtime first, then the Laya canvas' own resume method ("b"), then the JNI entry point.
        boolean resumed = false;
        // The runtime is looked up again on every call rather than cached, so an instance created
        // later is still found.
        Object runtime = findLayaRuntime(activity, view);
        if (runtime != null && invokeNoArg(runtime, "onResume")) {
            AiquSpeedDebug.d("LayaSurfaceMiniWindowAdapter resume source=runtime.onResume reason=" + reason
                    + " target=" + runtime.getClass().getName());
            resumed = true;
        }
        if (!resumed && invokeNoArg(view, "b")) {
            AiquSpeedDebug.d("LayaSurfaceMiniWindowAdapter resume source=canvas.b reason=" + reason);
            resumed = true;
        }
        if (!resumed && invokeStaticNoArg("layaair.game.browser.ConchJNI", "OnAppResume")) {
            AiquSpeedDebug.d("LayaSurfaceMiniWindowAdapter resume source=ConchJNI.OnAppResume reason=" + reason);
            resumed = true;
        }
        if (!resumed) {
            AiquSpeedDebug.d("LayaSurfaceMiniWindowAdapter resume source=viewOnly reason=" + reason
                    + " view=" + view.getClass().getName());
        }
        applyViewActiveState(view);
    }

    private void pauseLaya(Activity activity, View view, String reason) {
        if (view == null) {
            return;
        }
        // Same fallback order as resumeLaya, using the canvas' pause method ("c").
        boolean paused = false;
        Object runtime = findLayaRuntime(activity, view);
        if (runtime != null && invokeNoArg(runtime, "onPause")) {
            AiquSpeedDebug.d("LayaSurfaceMiniWindowAdapter pause source=runtime.onPause reason=" + reason
                    + " target=" + runtime.getClass().getName());
            paused = true;
        }
        if (!paused && invokeNoArg(view, "c")) {
            AiquSpeedDebug.d("LayaSurfaceMiniWindowAdapter pause source=canvas.c reason=" + reason);
            paused = true;
        }
        // Unlike resume, a pause that finds no source gets no log line of its own; the view is
        // made inactive all the same.
        if (!paused && invokeStaticNoArg("layaair.game.browser.ConchJNI", "OnAppPause")) {
            AiquSpeedDebug.d("LayaSurfaceMiniWindowAdapter pause source=ConchJNI.OnAppPause reason=" + reason);
        }
        applyViewInactiveState(view);
    }

    /**
     * An exception in any step stops the remaining steps and is swallowed.
     */
    private void applyViewActiveState(View view) {
        if (view == null) {
            return;
        }
        try {
            view.setVisibility(View.VISIBLE);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.requestLayout();
            view.invalidate();
            view.postInvalidate();
        } catch (Throwable ignored) {
        }
    }

    private void applyViewInactiveState(View view) {
        if (view == null) {
            return;
        }
        try {
            view.clearFocus();
            view.invalidate();
            view.postInvalidate();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Example: if LayaConch5.GetInstance returns null, getInstance is tried next; if that fails
     * too, the activity's fields are searched and then the view's. Both searches share one visited
     * set, so an object already seen under the activity is not searched again from the view.
     */
    private Object findLayaRuntime(Activity activity, View view) {
        Object runtime = invokeStaticReturn("layaair.game.conch.LayaConch5", "GetInstance");
        if (runtime != null) {
            return runtime;
        }
        runtime = invokeStaticReturn("layaair.game.conch.LayaConch5", "getInstance");
        if (runtime != null) {
            return runtime;
        }
        // Identity-based, so objects are tracked by reference even when they override equals or
        // hashCode, and reference cycles end the walk.
        Set<Object> visited = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        runtime = findLayaRuntimeInObject(activity, visited, 0);
        if (runtime != null) {
            return runtime;
        }
        return findLayaRuntimeInObject(view, visited, 0);
    }

    /**
     * The root counts as depth 0, and objects down to depth 4 have their fields scanned, so the
     * runtime can be found as a field value one level deeper. Every field value is checked against
     * the runtime class, but only values from layaair. or demo. classes are descended into.
     */
    private Object findLayaRuntimeInObject(Object root, Set<Object> visited, int depth) {
        if (root == null || depth > 4 || visited.contains(root)) {
            return null;
        }
        visited.add(root);
        String className = root.getClass().getName();
        if ("layaair.game.conch.LayaConch5".equals(className)) {
            return root;
        }
        if (isLeafObject(root)) {
            return null;
        }

        // Walks up to Object, so fields declared on superclasses are scanned too; a class whose
        // fields cannot be listed is skipped rather than ending the search.
        Class<?> current = root.getClass();
        while (current != null) {
            Field[] fields;
            try {
                fields = current.getDeclaredFields();
            } catch (Throwable throwable) {
                fields = new Field[0];
            }
            for (Field field : fields) {
                Object value = getFieldValue(root, field);
                if (value == null) {
                    continue;
                }
                String valueClassName = value.getClass().getName();
                if ("layaair.game.conch.LayaConch5".equals(valueClassName)) {
                    return value;
                }
                if (valueClassName.startsWith("layaair.") || valueClassName.startsWith("demo.")) {
                    Object nested = findLayaRuntimeInObject(value, visited, depth + 1);
                    if (nested != null) {
                        return nested;
                    }
                }
            }
            current = current.getSuperclass();
        }
        return null;
    }

    /**
     * Strings and boxed primitives have no fields worth scanning, so the walk stops there.
     */
    private boolean isLeafObject(Object value) {
        return value instanceof String
                || value instanceof Number
                || value instanceof Boolean
                || value instanceof Character
                || value.getClass().isPrimitive();
    }

    /**
     * Returns null both for a field that holds null and for a failed read, so the caller skips
     * either case the same way.
     */
    private static Object getFieldValue(Object object, Field field) {
        try {
            if (object == null) {
                return null;
            }
            field.setAccessible(true);
            return field.get(object);
        } catch (Throwable throwable) {
            return null;
        }
    }

    /**
     * True only when the method was found and returned normally; an exception it throws is logged
     * as an error and reported as false, so the caller tries its next source.
     */
    private static boolean invokeNoArg(Object target, String methodName) {
        Method method = findMethod(target, methodName);
        if (method == null) {
            return false;
        }
        try {
            method.invoke(target);
            return true;
        } catch (Throwable throwable) {
            AiquSpeedDebug.e("LayaSurfaceMiniWindowAdapter invoke failed method=" + methodName
                    + " target=" + target.getClass().getName(), throwable);
            return false;
        }
    }

    /**
     * Looks only at methods declared on the named class; any failure, from a missing class to an
     * exception inside the method, gives false.
     */
    private static boolean invokeStaticNoArg(String className, String methodName) {
        try {
            Class<?> cls = Class.forName(className);
            Method method = cls.getDeclaredMethod(methodName);
            method.setAccessible(true);
            method.invoke(null);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Null means a missing class or method, a failure, or a method that returned null;
     * findLayaRuntime treats all of these as not found.
     */
    private static Object invokeStaticReturn(String className, String methodName) {
        try {
            Class<?> cls = Class.forName(className);
            Method method = cls.getDeclaredMethod(methodName);
            method.setAccessible(true);
            return method.invoke(null);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Searches the target's class and then each superclass for a no-argument method with this
     * name, so an inherited method is still found; returns null when no class in the chain
     * declares it.
     */
    private static Method findMethod(Object target, String methodName) {
        if (target == null) {
            return null;
        }
        Class<?> current = target.getClass();
        while (current != null) {
            try {
                Method method = current.getDeclaredMethod(methodName);
                method.setAccessible(true);
                return method;
            } catch (Throwable ignored) {
                current = current.getSuperclass();
            }
        }
        return null;
    }
}
