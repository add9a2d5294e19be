/*
 * Holds mutable settings for the mini-window compatibility code: two boolean switches that are
 * both on by default, and a list of view class names to exclude. Each setter returns this so calls
 * can be chained. The package-private copyOf yields an independent copy and falls back to the
 * defaults when given null.
 */
package com.selroza.toolbox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AiquMiniWindowCompatConfig {

    private boolean hookGlSurfaceView = true;

    private boolean suppressCocosPause = true;

    private final List<String> excludeViewClassNames = new ArrayList<>();

    public AiquMiniWindowCompatConfig() {
    }

    /**
     * Copies both switches and copies the exclude entries into this object's own list, so later
     * changes to src do not reach the copy. A null src leaves the defaults in place.
     */
    private AiquMiniWindowCompatConfig(AiquMiniWindowCompatConfig src) {
        if (src == null) {
            return;
        }
        hookGlSurfaceView = src.hookGlSurfaceView;
        suppressCocosPause = src.suppressCocosPause;
        excludeViewClassNames.addAll(src.excludeViewClassNames);
    }

    public static AiquMiniWindowCompatConfig defaultConfig() {
        return new AiquMiniWindowCompatConfig();
    }

    static AiquMiniWindowCompatConfig copyOf(AiquMiniWindowCompatConfig src) {
        return new AiquMiniWindowCompatConfig(src == null ? defaultConfig() : src);
    }

    public boolean isHookGlSurfaceView() {
        return hookGlSurfaceView;
    }

    public AiquMiniWindowCompatConfig setHookGlSurfaceView(boolean enable) {
        hookGlSurfaceView = enable;
        return this;
    }

    public boolean isSuppressCocosPause() {
        return suppressCocosPause;
    }

    public AiquMiniWindowCompatConfig setSuppressCocosPause(boolean enable) {
        suppressCocosPause = enable;
        return this;
    }

    /**
     * The caller cannot modify the returned view, but it reflects later changes made through this
     * object's setters.
     */
    public List<String> getExcludeViewClassNames() {
        return Collections.unmodifiableList(excludeViewClassNames);
    }

    /**
     * Replaces the whole list. It is cleared first, then each entry goes through
     * addExcludeViewClassName, so null, blank and repeated names are dropped; a null argument just
     * empties the list.
     */
    public AiquMiniWindowCompatConfig setExcludeViewClassNames(List<String> classNames) {
        excludeViewClassNames.clear();
        if (classNames != null) {
            for (String name : classNames) {
                addExcludeViewClassName(name);
            }
        }
        return this;
    }

    public AiquMiniWindowCompatConfig addExcludeViewClassName(String className) {
        if (className == null) {
            return this;
        }
        // Names are stored trimmed, so " com.example.Foo " and "com.example.Foo" count as the same
        // entry and the second add is ignored.
        String normalized = className.trim();
        if (normalized.isEmpty() || excludeViewClassNames.contains(normalized)) {
            return this;
        }
        excludeViewClassNames.add(normalized);
        return this;
    }

    @Override
    public String toString() {
        return "AiquMiniWindowCompatConfig{"
                + "hookGlSurfaceView=" + hookGlSurfaceView
                + ", suppressCocosPause=" + suppressCocosPause
                + ", excludeViewClassNames=" + excludeViewClassNames
                + '}';
    }
}
