/*
 * Routes each activity lifecycle call of the process through a wrapper that forwards it to the
 * instrumentation it replaced and adds toolbox steps around some calls. install swaps the wrapper
 * in by reflection on private framework fields; after that, creation and resume trigger a WebView
 * scan, and pause and stop may be suppressed for a mini window, with its controller told either
 * way.
 */
package com.selroza.toolbox;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Wraps the process's Instrumentation so the toolbox sees each activity's lifecycle: while a mini
 * window keeps the game running, MiniWindowLifecycleGate may suppress the host's pause and stop,
 * the render adapter hears of both, and created or resumed activities are scanned for WebViews.
 * Every call is handed on to the original.
 */
final class AiquInstrumentationProxy extends Instrumentation {
    /**
     * The instrumentation found at install, to which every call is forwarded, whatever its class.
     */
    private final Instrumentation original;

    private AiquInstrumentationProxy(Instrumentation original) {
        this.original = original;
    }

    /**
     * Replaces ActivityThread.mInstrumentation, and the copy that each live activity took at
     * attach, so activities that exist before init (the game's) are covered too. Runs again on
     * every preinit and changes nothing once installed.
     */
    static void install() {
        try {
            // ActivityThread and its fields are private framework parts reached by name; any
            // lookup failure is caught below and only logged.
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            // With no current thread nothing is changed, and a later install can try again.
            if (thread == null) {
                return;
            }
            Field field = threadClass.getDeclaredField("mInstrumentation");
            field.setAccessible(true);
            Object current = field.get(thread);
            // A wrapper already in place makes a repeat install do nothing, and a value that is
            // not an Instrumentation is never wrapped.
            if (current instanceof AiquInstrumentationProxy || !(current instanceof Instrumentation)) {
                return;
            }
            AiquInstrumentationProxy proxy = new AiquInstrumentationProxy((Instrumentation) current);
            // The thread's field is swapped before the live activities are adopted, so if adoption
            // then throws, new activities still use the wrapper.
            field.set(thread, proxy);
            adoptLiveActivities(threadClass, thread, (Instrumentation) current, proxy);
            AiquSpeedDebug.d("AiquInstrumentationProxy.install ok original=" + current.getClass().getName());
        } catch (Throwable t) {
            AiquSpeedDebug.e("AiquInstrumentationProxy.install failed", t);
        }
    }

    private static void adoptLiveActivities(Class<?> threadClass, Object thread, Instrumentation original,
                                            AiquInstrumentationProxy proxy) throws Exception {
        // mActivities maps each token to the record of a live activity.
        Field activitiesField = threadClass.getDeclaredField("mActivities");
        activitiesField.setAccessible(true);
        Field instrumentationField = Activity.class.getDeclaredField("mInstrumentation");
        instrumentationField.setAccessible(true);
        for (Object record : ((Map<?, ?>) activitiesField.get(thread)).values()) {
            Field activityField = record.getClass().getDeclaredField("activity");
            activityField.setAccessible(true);
            Object activity = activityField.get(record);
            // Only activities still holding the original are switched, so any that carry another
            // instrumentation keep it.
            if (activity != null && instrumentationField.get(activity) == original) {
                instrumentationField.set(activity, proxy);
            }
        }
    }

    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        // Forwarding creation keeps the original's own way of making activities.
        return original.newActivity(cl, className, intent);
    }

    @Override
    public void callApplicationOnCreate(Application app) {
        original.callApplicationOnCreate(app);
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        original.callActivityOnCreate(activity, icicle);
        // The scan runs after the original, so the activity's onCreate has built its views first.
        AndroidToolbox.h5PreinitScanFromInstrumentation(activity);
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle, PersistableBundle persistentState) {
        original.callActivityOnCreate(activity, icicle, persistentState);
        AndroidToolbox.h5PreinitScanFromInstrumentation(activity);
    }

    @Override
    public void callActivityOnPostCreate(Activity activity, Bundle icicle) {
        original.callActivityOnPostCreate(activity, icicle);
    }

    @Override
    public void callActivityOnNewIntent(Activity activity, Intent intent) {
        original.callActivityOnNewIntent(activity, intent);
    }

    @Override
    public void callActivityOnStart(Activity activity) {
        original.callActivityOnStart(activity);
    }

    @Override
    public void callActivityOnRestart(Activity activity) {
        original.callActivityOnRestart(activity);
    }

    @Override
    public void callActivityOnResume(Activity activity) {
        original.callActivityOnResume(activity);
        // Also runs after the original on every resume, so an activity is scanned again each time
        // it comes back.
        AndroidToolbox.h5PreinitScanFromInstrumentation(activity);
    }

    /**
     * A suppressed pause skips the activity's onPause (so the engine keeps running) and marks the
     * super call as made, which the framework checks.
     */
    @Override
    public void callActivityOnPause(Activity activity) {
        if (MiniWindowLifecycleGate.shouldSuppress(activity, "pause")) {
            markCalled(activity);
        } else {
            original.callActivityOnPause(activity);
        }
        // The controller hears of the pause after either branch, so it learns of it even when
        // onPause was skipped.
        FloatMiniWindowController.get().onHostActivityPaused(activity);
    }

    @Override
    public void callActivityOnStop(Activity activity) {
        if (MiniWindowLifecycleGate.shouldSuppress(activity, "stop")) {
            // As with pause, the stop is skipped and only its super-call flag is set.
            markCalled(activity);
        } else {
            original.callActivityOnStop(activity);
        }
        // Told after either branch, as for pause.
        FloatMiniWindowController.get().onHostActivityStopped(activity);
    }

    @Override
    public void callActivityOnDestroy(Activity activity) {
        original.callActivityOnDestroy(activity);
    }

    @Override
    public void callActivityOnSaveInstanceState(Activity activity, Bundle outState) {
        original.callActivityOnSaveInstanceState(activity, outState);
    }

    @Override
    public void callActivityOnRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        original.callActivityOnRestoreInstanceState(activity, savedInstanceState);
    }

    @Override
    public void callActivityOnUserLeaving(Activity activity) {
        original.callActivityOnUserLeaving(activity);
    }

    @Override
    public void finish(int resultCode, Bundle results) {
        original.finish(resultCode, results);
    }

    @Override
    public boolean onException(Object obj, Throwable e) {
        // Returns the original's answer, so whether an error counts as handled stays its decision.
        return original.onException(obj, e);
    }

    private static void markCalled(Activity activity) {
        try {
            // Activity clears mCalled before the lifecycle call and checks it afterwards, throwing
            // SuperNotCalledException when it is still false.
            Field called = Activity.class.getDeclaredField("mCalled");
            called.setAccessible(true);
            called.setBoolean(activity, true);
        } catch (Throwable t) {
            // A failure is only logged; by then the caller has already skipped the call.
            AiquSpeedDebug.e("AiquInstrumentationProxy.markCalled failed", t);
        }
    }
}
