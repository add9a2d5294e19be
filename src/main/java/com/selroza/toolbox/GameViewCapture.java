package com.selroza.toolbox;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.List;

/**
 * Finds the view the game renders into (the largest visible engine, web or surface view in the
 * activity's content) and records where it sits and how it is transformed, so the mini window can
 * move it out and put it back.
 */
final class GameViewCapture {
    enum TargetType {
        UNITY,
        WEB_VIEW,
        LAYA_SURFACE,
        GL_SURFACE,
        FLUTTER,
        SURFACE_VIEW,
        TEXTURE_VIEW
    }

    static final class CapturedView {
        View view;
        ViewGroup parent;
        int index;
        ViewGroup.LayoutParams layoutParams;
        String className;
        TargetType type;
        float originalPivotX;
        float originalPivotY;
        float originalScaleX;
        float originalScaleY;
        float originalTranslationX;
        float originalTranslationY;
    }

    private GameViewCapture() {
    }

    /**
     * Null when the activity has no render view outside the excluded classes.
     */
    static CapturedView captureRenderTarget(Activity activity, List<String> excludeViewClassNames) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        View root = activity.findViewById(android.R.id.content);
        if (root == null) {
            root = activity.getWindow().getDecorView();
        }
        View[] best = new View[1];
        TargetType[] bestType = new TargetType[1];
        find(root, excludeViewClassNames, best, bestType);
        if (best[0] == null) {
            return null;
        }
        View view = best[0];
        CapturedView captured = new CapturedView();
        captured.view = view;
        captured.parent = (ViewGroup) view.getParent();
        captured.index = captured.parent.indexOfChild(view);
        captured.layoutParams = view.getLayoutParams();
        captured.className = view.getClass().getName();
        captured.type = bestType[0];
        captured.originalPivotX = view.getPivotX();
        captured.originalPivotY = view.getPivotY();
        captured.originalScaleX = view.getScaleX();
        captured.originalScaleY = view.getScaleY();
        captured.originalTranslationX = view.getTranslationX();
        captured.originalTranslationY = view.getTranslationY();
        return captured;
    }

    /**
     * A render view is taken whole: its children (such as Unity's inner surface) are not searched.
     */
    private static void find(View view, List<String> excluded, View[] best, TargetType[] bestType) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean isExcluded = isExcluded(view, excluded);
        TargetType type = isExcluded ? null : classify(view);
        if (type != null && view.getParent() instanceof ViewGroup) {
            if (best[0] == null || area(view) > area(best[0])) {
                best[0] = view;
                bestType[0] = type;
            }
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                find(group.getChildAt(i), excluded, best, bestType);
            }
        }
    }

    private static TargetType classify(View view) {
        if (hasClass(view, "com.unity3d.player.UnityPlayer")) {
            return TargetType.UNITY;
        }
        if (view instanceof SurfaceView && view.getClass().getName().startsWith("layaair.")) {
            return TargetType.LAYA_SURFACE;
        }
        if (view instanceof GLSurfaceView) {
            return TargetType.GL_SURFACE;
        }
        if (view instanceof WebView || hasClass(view, "com.tencent.smtt.sdk.WebView")) {
            return TargetType.WEB_VIEW;
        }
        if (hasClass(view, "io.flutter.embedding.android.FlutterView")
                || hasClass(view, "io.flutter.embedding.android.FlutterSurfaceView")
                || hasClass(view, "io.flutter.embedding.android.FlutterTextureView")) {
            return TargetType.FLUTTER;
        }
        if (view instanceof SurfaceView) {
            return TargetType.SURFACE_VIEW;
        }
        if (view instanceof TextureView) {
            return TargetType.TEXTURE_VIEW;
        }
        return null;
    }

    private static boolean isExcluded(View view, List<String> excluded) {
        if (excluded == null) {
            return false;
        }
        for (String name : excluded) {
            if (hasClass(view, name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the view's class or one of its superclasses has the given name.
     */
    static boolean hasClass(View view, String className) {
        for (Class<?> type = view.getClass(); type != null; type = type.getSuperclass()) {
            if (type.getName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    private static long area(View view) {
        return (long) view.getWidth() * view.getHeight();
    }
}
