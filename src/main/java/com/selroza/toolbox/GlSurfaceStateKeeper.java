/*
 * Keeps a GLSurfaceView's render thread alive across a detach and reattach by reading and writing
 * the view's private fields through reflection. prepareDetach keeps the EGL context on pause and
 * tells the thread its surface is gone. It then unhooks the view from its SurfaceHolder, parks the
 * thread in savedGlThreads, nulls the field and clears mDetached. restoreAfterAttach reverses
 * these steps once the view is attached again, then resumes it and requests a frame. A thread is
 * only put back when the two calls come in that order; every entry point ignores views that are
 * not GLSurfaceView, and reflection failures are logged and skipped.
 */
package com.selroza.toolbox;

import android.opengl.GLSurfaceView;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

final class GlSurfaceStateKeeper {
    /**
     * WeakHashMap holds its keys weakly, so a view that is garbage-collected drops its parked
     * entry; View does not override equals, so entries match by identity.
     */
    private final Map<View, Object> savedGlThreads = Collections.synchronizedMap(new WeakHashMap<View, Object>());

    /**
     * Meant to run before the view leaves its parent, so the thread is parked before any detach
     * teardown reaches it.
     */
    void prepareDetach(View view) {
        if (!(view instanceof GLSurfaceView)) {
            return;
        }
        // Keeping the EGL context on pause lets the later onResume in wakeRender find the context
        // still there; a failure here only logs and the rest still runs.
        try {
            ((GLSurfaceView) view).setPreserveEGLContextOnPause(true);
        } catch (Throwable throwable) {
            AiquSpeedDebug.d("GlSurfaceStateKeeper preserveEgl skipped: " + throwable.getClass().getSimpleName());
        }
        // Hide the GL thread from GLSurfaceView while it is detached so it keeps running; restored after attach.
        Object glThread = getField(GLSurfaceView.class, view, "mGLThread");
        // Null covers a missing or unreadable field as well as a view with no thread yet; then
        // nothing is parked and only mDetached is cleared.
        if (glThread != null) {
            savedGlThreads.put(view, glThread);
            // The thread is told now that its surface goes, and the view leaves its holder's
            // callbacks until restore, so the removal's surfaceDestroyed never meets the null
            // field.
            ((GLSurfaceView) view).surfaceDestroyed(((GLSurfaceView) view).getHolder());
            ((GLSurfaceView) view).getHolder().removeCallback((GLSurfaceView) view);
            setField(GLSurfaceView.class, view, "mGLThread", null);
        }
        // Cleared even when no thread was parked, so the flag reads as attached while the view is
        // moved.
        forceAttached(view);
        AiquSpeedDebug.d("GlSurfaceStateKeeper prepareDetach savedGlThread=" + (glThread != null)
                + " view=" + view.getClass().getName());
    }

    void restoreAfterAttach(View view) {
        if (!(view instanceof GLSurfaceView)) {
            return;
        }
        // Removing the entry means a second call restores no thread, but it still clears mDetached
        // and wakes rendering. A thread that an attach started meanwhile is told to exit before
        // the saved one takes its place.
        Object glThread = savedGlThreads.remove(view);
        if (glThread != null) {
            // The field is read again to catch a thread that was created while the view was being
            // attached; the identity check keeps the saved thread from being told to exit if it is
            // still the one in place.
            Object started = getField(GLSurfaceView.class, view, "mGLThread");
            if (started != null && started != glThread) {
                try {
                    // getDeclaredMethod searches only the thread object's own class, not its
                    // superclasses; if the lookup or call fails, the log line is the only trace
                    // and the saved thread still replaces the field.
                    Method exit = started.getClass().getDeclaredMethod("requestExitAndWait");
                    exit.setAccessible(true);
                    exit.invoke(started);
                } catch (Throwable throwable) {
                    AiquSpeedDebug.d("GlSurfaceStateKeeper exit skipped: " + throwable.getClass().getSimpleName());
                }
            }
            // The saved thread goes back before the view is re-added as a holder callback, so
            // later holder callbacks reach this thread rather than a null field.
            setField(GLSurfaceView.class, view, "mGLThread", glThread);
            ((GLSurfaceView) view).getHolder().addCallback((GLSurfaceView) view);
        }
        forceAttached(view);
        // Runs after the field is restored, so onResume and requestRender reach the saved thread.
        wakeRender(view);
        AiquSpeedDebug.d("GlSurfaceStateKeeper restoreAfterAttach restoredGlThread=" + (glThread != null)
                + " view=" + view.getClass().getName());
    }

    /**
     * Delegates unchanged: putting the view back in its first parent needs the same steps as
     * attaching it to the mini window.
     */
    void restoreForOriginalParent(View view) {
        restoreAfterAttach(view);
    }

    void forceAttached(View view) {
        if (view instanceof GLSurfaceView) {
            setField(GLSurfaceView.class, view, "mDetached", Boolean.FALSE);
        }
    }

    /**
     * Each call has its own try block, so a failing onResume still lets requestRender run.
     */
    void wakeRender(View view) {
        if (!(view instanceof GLSurfaceView)) {
            return;
        }
        try {
            ((GLSurfaceView) view).onResume();
        } catch (Throwable throwable) {
            AiquSpeedDebug.d("GlSurfaceStateKeeper onResume skipped: " + throwable.getClass().getSimpleName());
        }
        try {
            ((GLSurfaceView) view).requestRender();
        } catch (Throwable throwable) {
            AiquSpeedDebug.d("GlSurfaceStateKeeper requestRender skipped: " + throwable.getClass().getSimpleName());
        }
    }

    /**
     * Looks only at fields declared on owner itself, not on its superclasses; returns null on any
     * failure, and callers cannot tell that apart from a field that holds null.
     */
    private Object getField(Class<?> owner, Object target, String fieldName) {
        try {
            Field field = owner.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(target);
        } catch (Throwable throwable) {
            AiquSpeedDebug.d("GlSurfaceStateKeeper getField " + fieldName + " skipped: "
                    + throwable.getClass().getSimpleName());
            return null;
        }
    }

    /**
     * Failures are logged and ignored, so a caller cannot tell whether the write happened.
     */
    private void setField(Class<?> owner, Object target, String fieldName, Object value) {
        try {
            Field field = owner.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(target, value);
        } catch (Throwable throwable) {
            AiquSpeedDebug.d("GlSurfaceStateKeeper setField " + fieldName + " skipped: "
                    + throwable.getClass().getSimpleName());
        }
    }
}
