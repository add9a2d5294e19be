/*
 * Static facade that forwards each call to the shared controller from AndroidToolbox.controller().
 * Game code can read scaled time without holding a reference to the controller. Results follow the
 * controller's current speed and enabled state.
 */
package com.selroza.toolbox;

/**
 * 给游戏侧或高级接入侧使用的虚拟时间接口。
 */
public final class ToolboxTime {
    private ToolboxTime() {
    }

    public static long currentTimeMillis() {
        return AndroidToolbox.controller().currentTimeMillis();
    }

    public static long elapsedRealtime() {
        return AndroidToolbox.controller().elapsedRealtime();
    }

    public static long nanoTime() {
        return AndroidToolbox.controller().nanoTime();
    }

    public static long deltaMillis(long realDeltaMs) {
        return AndroidToolbox.controller().deltaMillis(realDeltaMs);
    }

    public static float deltaSeconds(long realDeltaMs) {
        return AndroidToolbox.controller().deltaSeconds(realDeltaMs);
    }
}
