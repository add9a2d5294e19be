/*
 * Wraps static calls into AndroidToolbox so that each method hands the SDK pages a plain result.
 * Any Throwable is logged under TAG instead of reaching the caller. The video methods pass only
 * the file path of the video object, and a null video gives false without the toolbox being
 * called. startSpeed and stopSpeed read isSpeedEnabled after acting, so their result reflects the
 * actual state and not merely that the call returned.
 */
package com.selroza.sdk.toolbox;

import android.app.Activity;
import android.util.Log;

import com.selroza.toolbox.AiquScreenRecordSaveListener;
import com.selroza.toolbox.AiquScreenRecordVideo;
import com.selroza.toolbox.AndroidToolbox;
import com.selroza.toolbox.SpeedMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK pages' way into the toolbox: video objects are handed on as their paths, start and stop
 * of speed report the resulting state, and a failure in the toolbox becomes false (or an empty
 * list) rather than a crash in the page.
 */
public final class AiquToolboxBridge {
    private static final String TAG = "AiquToolboxBridge";

    /**
     * Static methods only; no instances.
     */
    private AiquToolboxBridge() {
    }

    /**
     * True when speed is on afterwards; a disabled or blocked mode never is.
     */
    public static boolean startSpeed() {
        // Catching Throwable rather than Exception also turns linkage errors from the toolbox
        // classes into false.
        try {
            SpeedMode mode = AndroidToolbox.getSpeedMode();
            // In these two modes startSpeed is never called.
            if (mode == SpeedMode.DISABLED || mode == SpeedMode.REPACK_BLOCKED) {
                return false;
            }
            AndroidToolbox.startSpeed();
            // For example, if startSpeed runs but speed stays off, the result is false.
            return AndroidToolbox.isSpeedEnabled();
        } catch (Throwable t) {
            Log.e(TAG, "startSpeed failed", t);
            return false;
        }
    }

    public static boolean stopSpeed() {
        try {
            AndroidToolbox.stopSpeed();
            // Negated: true means speed is off now; an exception gives false, the same as speed
            // still being on.
            return !AndroidToolbox.isSpeedEnabled();
        } catch (Throwable t) {
            Log.e(TAG, "stopSpeed failed", t);
            return false;
        }
    }

    /** Whether speed is on in the toolbox now (also when its config started it). */
    public static boolean isSpeedEnabled() {
        try {
            return AndroidToolbox.isSpeedEnabled();
        } catch (Throwable t) {
            Log.e(TAG, "isSpeedEnabled failed", t);
            return false;
        }
    }

    public static boolean setScreenRecordQuality(int type) {
        try {
            // type is passed on unchecked; what its values mean is up to the toolbox.
            return AndroidToolbox.setScreenRecordQuality(type);
        } catch (Throwable t) {
            Log.e(TAG, "setScreenRecordQuality failed", t);
            return false;
        }
    }

    public static boolean openScreenRecordFloating(Activity activity) {
        try {
            return AndroidToolbox.openScreenRecordFloating(activity);
        } catch (Throwable t) {
            Log.e(TAG, "openScreenRecordFloating failed", t);
            return false;
        }
    }

    public static List<AiquScreenRecordVideo> getScreenRecordVideos() {
        try {
            return AndroidToolbox.getScreenRecordVideos();
        } catch (Throwable t) {
            Log.e(TAG, "getScreenRecordVideos failed", t);
            // A fresh empty list each time, so callers can iterate without a null check.
            return new ArrayList<AiquScreenRecordVideo>();
        }
    }

    public static boolean watchScreenRecordVideo(Activity activity, AiquScreenRecordVideo video) {
        try {
            // The && short-circuits, so a null video never reaches the toolbox and getFilePath is
            // never called on null.
            return video != null && AndroidToolbox.watchScreenRecordVideo(activity, video.getFilePath());
        } catch (Throwable t) {
            Log.e(TAG, "watchScreenRecordVideo failed", t);
            return false;
        }
    }

    public static boolean deleteScreenRecordVideo(AiquScreenRecordVideo video) {
        try {
            return video != null && AndroidToolbox.deleteScreenRecordVideo(video.getFilePath());
        } catch (Throwable t) {
            Log.e(TAG, "deleteScreenRecordVideo failed", t);
            return false;
        }
    }

    public static boolean renameScreenRecordVideo(AiquScreenRecordVideo video, String name) {
        try {
            // name is passed on as given, with no check here.
            return video != null && AndroidToolbox.renameScreenRecordVideo(video.getFilePath(), name);
        } catch (Throwable t) {
            Log.e(TAG, "renameScreenRecordVideo failed", t);
            return false;
        }
    }

    public static boolean saveScreenRecordVideoToGallery(AiquScreenRecordVideo video, AiquScreenRecordSaveListener listener) {
        try {
            // The listener goes to the toolbox as it is; with a null video or a failure it is
            // never handed on.
            return video != null && AndroidToolbox.saveScreenRecordVideoToGallery(video.getFilePath(), listener);
        } catch (Throwable t) {
            Log.e(TAG, "saveScreenRecordVideoToGallery failed", t);
            return false;
        }
    }
}
