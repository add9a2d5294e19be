/*
 * Process-wide switch that marks one activity whose lifecycle events are to be suppressed.
 * activate sets the flag and a weak reference to the activity, and deactivate clears both.
 * shouldSuppress returns true only for that same activity while the flag is set.
 */
package com.selroza.toolbox;

import android.app.Activity;

import java.lang.ref.WeakReference;

final class MiniWindowLifecycleGate {
    /**
     * Volatile, so shouldSuppress, which is not synchronized, sees the latest value of the flag
     * without taking the lock.
     */
    private static volatile boolean active;
    private static WeakReference<Activity> activeActivityRef;

    private MiniWindowLifecycleGate() {
    }

    static synchronized void activate(Activity activity) {
        active = activity != null;
        activeActivityRef = activity == null ? null : new WeakReference<>(activity);
        AiquSpeedDebug.d("MiniWindowLifecycleGate activate activity=" + (activity == null ? "null" : activity.getClass().getName()));
    }

    static synchronized void deactivate(Activity activity) {
        Activity current = activeActivityRef == null ? null : activeActivityRef.get();
        // A null argument clears the gate unconditionally, as does an absent or collected
        // reference; a different live activity leaves the gate as it is.
        if (activity == null || current == null || current == activity) {
            active = false;
            activeActivityRef = null;
            AiquSpeedDebug.d("MiniWindowLifecycleGate deactivate");
        }
    }

    static boolean shouldSuppress(Activity activity, String event) {
        if (!active || activity == null) {
            return false;
        }
        Activity current = activeActivityRef == null ? null : activeActivityRef.get();
        // Compared by identity, so a recreated activity of the same class is not suppressed.
        boolean suppress = current == activity;
        if (suppress) {
            AiquSpeedDebug.d("MiniWindowLifecycleGate suppress " + event + " activity=" + activity.getClass().getName());
        }
        return suppress;
    }
}
