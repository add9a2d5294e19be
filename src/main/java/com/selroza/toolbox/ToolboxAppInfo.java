/*
 * Static lookups for the host app: package name, label, detected game engine, and one manifest
 * meta-data string. Each one returns an empty string or "UNKNOWN" instead of throwing. Engine
 * detection tests for marker classes on the classpath in a fixed order: Unity, then Laya, then
 * Cocos. Laya is also detected by a native library file in the app's native library directory,
 * which needs a non-null Application.
 */
package com.selroza.toolbox;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.File;

final class ToolboxAppInfo {

    /**
     * Meta-data key read from the manifest's application element by manifestBackendBaseUrl.
     */
    static final String META_BACKEND_BASE_URL = "com.selroza.toolbox.BACKEND_BASE_URL";

    private ToolboxAppInfo() {
    }

    static String packageName(Application application) {
        return application == null ? "" : application.getPackageName();
    }

    static String appName(Application application) {
        if (application == null) {
            return "";
        }
        // Any failure while resolving the label, including a missing package manager, yields an
        // empty string.
        try {
            PackageManager pm = application.getPackageManager();
            ApplicationInfo applicationInfo = application.getApplicationInfo();
            CharSequence label = pm.getApplicationLabel(applicationInfo);
            return label == null ? "" : label.toString();
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Without an Application the Laya native library check always returns false, so only the class
     * checks can match.
     */
    static String engine() {
        return engine(null);
    }

    static String engine(Application application) {
        // The first match wins, so an app that contains both Unity and Cocos classes reports
        // UNITY.
        if (hasClass("com.unity3d.player.UnityPlayer")) {
            return "UNITY";
        }
        if (hasClass("layaair.game.browser.ConchJNI")
                || hasClass("layaair.game.browser.LayaVideoPlayer")
                || hasNativeLibrary(application, "liblayaair.so")) {
            return "LAYA";
        }
        if (hasClass("org.cocos2dx.lib.Cocos2dxActivity")
                || hasClass("org.cocos2dx.javascript.AppActivity")
                || hasClass("com.cocos.game.AppActivity")
                || hasClass("com.cocos.game.MyApplication")
                || hasClass("com.cocos.lib.CocosActivity")
                || hasClass("com.cocos.lib.CocosEditBoxActivity")) {
            return "COCOS";
        }
        return "UNKNOWN";
    }

    static String manifestBackendBaseUrl(Application application) {
        if (application == null) {
            return "";
        }
        try {
            PackageManager pm = application.getPackageManager();
            // GET_META_DATA is needed for metaData to be filled in; without it the bundle is null.
            ApplicationInfo applicationInfo = pm.getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            // Returns an empty string if the key is missing; otherwise the value is trimmed.
            return metaData == null ? "" : trim(metaData.getString(META_BACKEND_BASE_URL, ""));
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Class.forName also initializes the class it finds, and catching Throwable turns linkage
     * errors into false as well.
     */
    private static boolean hasClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * A blank library name, a missing native library directory, or a path that is not a regular
     * file all give false.
     */
    private static boolean hasNativeLibrary(Application application, String libraryName) {
        if (application == null || libraryName == null || libraryName.trim().isEmpty()) {
            return false;
        }
        try {
            ApplicationInfo applicationInfo = application.getApplicationInfo();
            String nativeLibraryDir = applicationInfo == null ? "" : trim(applicationInfo.nativeLibraryDir);
            return !nativeLibraryDir.isEmpty() && new File(nativeLibraryDir, libraryName).isFile();
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static String trim(String value) {
        return value == null ? "" : value.trim();
    }
}
