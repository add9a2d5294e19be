/*
 * Static facade that forwards every call to the shared FloatMiniWindowController returned by
 * get(), so callers need no instance. Its only logic of its own is in open, which turns the
 * detailed OpenResult into a boolean that is true only for OPENED.
 */
package com.selroza.toolbox;

import android.app.Activity;
import android.content.Context;

import java.util.List;

final class MiniWindowController {
    /**
     * Returned by the openWithResult calls; any value other than OPENED makes open(Activity)
     * return false.
     */
    enum OpenResult {
        OPENED,
        UNSUPPORTED,
        ENGINE_DISABLED,
        PERMISSION_DENIED,
        FAILED
    }

    /**
     * Private, so the class is used only through its static methods.
     */
    private MiniWindowController() {
    }

    static boolean isSupported(Activity activity) {
        return FloatMiniWindowController.get().isSupported(activity);
    }

    static boolean isPermissionAllowed(Context context) {
        return FloatMiniWindowController.get().isPermissionAllowed(context);
    }

    static boolean open(Activity activity) {
        return openWithResult(activity) == OpenResult.OPENED;
    }

    static OpenResult openWithResult(Activity activity) {
        return FloatMiniWindowController.get().open(activity);
    }

    /**
     * The second activity is passed through unchanged as the snapshot source; how it is used is up
     * to FloatMiniWindowController.
     */
    static OpenResult openWithResult(Activity activity, Activity snapshotSourceActivity) {
        return FloatMiniWindowController.get().open(activity, snapshotSourceActivity);
    }

    static boolean hasRenderTarget(Activity activity) {
        return FloatMiniWindowController.get().hasRenderTarget(activity);
    }

    static boolean openPermissionSettings(Activity activity) {
        return FloatMiniWindowController.get().openPermissionSettings(activity);
    }

    static boolean close() {
        return FloatMiniWindowController.get().close();
    }

    static void configure(AiquMiniWindowCompatConfig config) {
        FloatMiniWindowController.get().configure(config);
    }

    static void configExcludeViewClassNames(List<String> excludeViewClassNames) {
        FloatMiniWindowController.get().configExcludeViewClassNames(excludeViewClassNames);
    }

    static void onActivityDestroyed(Activity activity) {
        FloatMiniWindowController.get().onActivityDestroyed(activity);
    }

    static void onActivityResumed(Activity activity) {
        FloatMiniWindowController.get().onActivityResumed(activity);
    }
}
