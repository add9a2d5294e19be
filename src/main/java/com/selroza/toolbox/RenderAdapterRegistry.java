/*
 * Picks the render adapter for a captured game view by asking each adapter, in a fixed order,
 * whether it supports the capture and returning the first that does. The no-op adapter is the
 * final fallback when none match.
 */
package com.selroza.toolbox;

final class RenderAdapterRegistry {
    private RenderAdapterRegistry() {
    }

    static MiniWindowRenderAdapter choose(GameViewCapture.CapturedView capturedView,
                                          AiquMiniWindowCompatConfig config) {
        // The GL surface adapter is the only one here that takes the config; every call builds new
        // adapter instances.
        AiquMiniWindowCompatConfig safeConfig = AiquMiniWindowCompatConfig.copyOf(config);
        MiniWindowRenderAdapter glSurfaceAdapter = new GlSurfaceMiniWindowAdapter(safeConfig);
        // A capture accepted by more than one adapter goes to the earliest one in this chain, with
        // the Laya adapter checked last before the fallback.
        if (glSurfaceAdapter.supports(capturedView)) {
            return glSurfaceAdapter;
        }
        MiniWindowRenderAdapter webViewAdapter = new WebViewMiniWindowAdapter();
        if (webViewAdapter.supports(capturedView)) {
            return webViewAdapter;
        }
        MiniWindowRenderAdapter unityAdapter = new UnityMiniWindowAdapter();
        if (unityAdapter.supports(capturedView)) {
            return unityAdapter;
        }
        MiniWindowRenderAdapter flutterAdapter = new FlutterMiniWindowAdapter();
        if (flutterAdapter.supports(capturedView)) {
            return flutterAdapter;
        }
        MiniWindowRenderAdapter layaSurfaceAdapter = new LayaSurfaceMiniWindowAdapter();
        if (layaSurfaceAdapter.supports(capturedView)) {
            return layaSurfaceAdapter;
        }
        // Reached only when no adapter above claims the capture, including when the capture is
        // null.
        return NoopMiniWindowRenderAdapter.INSTANCE;
    }
}
