/*
 * Picks a SpeedEngine for the configured mode and forwards speed and enabled to it. configure
 * resolves the mode and destroys the previous engine, which resets its speed. It then creates the
 * new engine and replays the last speed, then enabled. setSpeed and setEnabled store the value and
 * forward it. This order matters: the H5 and Cocos engines send the stored speed only when
 * setEnabled runs, so setSpeed alone does not reach them. All methods share one monitor.
 */
package com.selroza.toolbox;

import android.app.Application;

import com.longss.nativehook.NativeSpeed;

import java.lang.reflect.Method;

/**
 * Resolves the speed mode from the config and the game's engine, owns the engine that carries
 * speed into the game, and pushes speed then enabled to it. configure may run on the config
 * worker thread, so no engine waits for another thread.
 */
final class SpeedEngineManager {
    private SpeedEngine engine;
    private SpeedMode mode = SpeedMode.DEFAULT;
    /**
     * Last values, kept so an engine created by a later configure starts in the same state.
     */
    private float speed = 1.0F;
    private boolean enabled;

    synchronized void configure(Application application, SpeedConfig config) {
        SpeedMode resolved = resolveMode(config);
        // The old engine is destroyed first, which sends 1.0 and off to the pages, sets scale 1 in
        // Cocos, or disables the native hook.
        if (engine != null) {
            engine.destroy();
        }
        // Null for DISABLED and REPACK_BLOCKED; then setSpeed and setEnabled only store the value.
        engine = createEngine(resolved);
        mode = resolved;
        AiquSpeedDebug.e("SpeedEngineManager.configure mode=" + resolved
                + " engine=" + (engine == null ? "none" : engine.getClass().getSimpleName()));
        if (engine != null) {
            // Speed goes before enabled, so the script engines send the replayed speed.
            engine.initialize(application, config);
            engine.setSpeed(speed);
            engine.setEnabled(enabled);
        }
    }

    synchronized void setSpeed(float newSpeed) {
        speed = newSpeed;
        if (engine != null) {
            engine.setSpeed(newSpeed);
        }
    }

    synchronized void setEnabled(boolean newEnabled) {
        enabled = newEnabled;
        if (engine != null) {
            engine.setEnabled(newEnabled);
        }
    }

    synchronized SpeedMode getMode() {
        return mode;
    }

    /**
     * DEFAULT and SDK_AUTO follow the game's engine; any other mode is taken as given.
     */
    private static SpeedMode resolveMode(SpeedConfig config) {
        // The engine name is compared exactly and with case: "COCOS" gives COCOS_ENGINE, but
        // "cocos" or an empty name falls through to H5_JS_TIME.
        SpeedMode requested = config.getSpeedMode();
        if (requested != SpeedMode.DEFAULT && requested != SpeedMode.SDK_AUTO) {
            return requested;
        }
        String engineName = config.getEngine();
        if ("COCOS".equals(engineName)) {
            return SpeedMode.COCOS_ENGINE;
        }
        if ("LAYA".equals(engineName)) {
            return SpeedMode.LAYA_TM_GETCURMS;
        }
        if ("UNITY".equals(engineName)) {
            return SpeedMode.UNITY_TIMESCALE_REAPPLY;
        }
        return SpeedMode.H5_JS_TIME;
    }

    /**
     * DISABLED and REPACK_BLOCKED get no engine, so speed never reaches the game. Cocos script
     * modes fall back to the native hook when no script bridge is present.
     */
    private static SpeedEngine createEngine(SpeedMode mode) {
        // H5_NATIVE_TIME_HYBRID is matched before default, so it gets the native hook despite its
        // H5_ prefix; other H5_ modes get the script engine, and every remaining mode gets the
        // native hook.
        switch (mode) {
            case DISABLED:
            case REPACK_BLOCKED:
                return null;
            case COCOS_ENGINE:
            case COCOS_AUTO_PROBE:
            case COCOS_DT_SAFE:
                // find returns the first bridge that resolves, or null.
                CocosScriptEngine cocos = CocosScriptEngine.find();
                return cocos != null ? cocos : new NativeHookEngine(mode);
            case H5_NATIVE_TIME_HYBRID:
                return new NativeHookEngine(mode);
            default:
                return mode.name().startsWith("H5_") ? new H5ScriptEngine() : new NativeHookEngine(mode);
        }
    }

    /**
     * Scales the page clocks of the WebViews that H5PreinitManager has found.
     */
    private static final class H5ScriptEngine implements SpeedEngine {
        /**
         * Example: setSpeed(3) then setEnabled(true) pushes 3 and on to every page. A later
         * setSpeed(4) alone sends nothing until the next setEnabled.
         */
        private float speed = 1.0F;

        @Override
        public void initialize(Application application, SpeedConfig config) {
        }

        @Override
        public void setEnabled(boolean enabled) {
            H5PreinitManager.pushSpeed(speed, enabled);
        }

        @Override
        public void setSpeed(float newSpeed) {
            speed = newSpeed;
        }

        @Override
        public void destroy() {
            // Returns the pages to real time.
            H5PreinitManager.pushSpeed(1.0F, false);
        }
    }

    /**
     * Sets the Cocos scheduler's time scale through the engine's JavaScript bridge, queued on the
     * engine's GL thread (2.x Cocos2dxHelper.runOnGLThread, 3.x CocosHelper.runOnGameThread).
     */
    private static final class CocosScriptEngine implements SpeedEngine {
        /**
         * Each row names the bridge class with evalString, the helper class, and the helper's
         * method that queues a Runnable; the 2.x row is tried first.
         */
        private static final String[][] BRIDGES = {
                {"org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge", "org.cocos2dx.lib.Cocos2dxHelper", "runOnGLThread"},
                {"com.cocos.lib.CocosJavascriptJavaBridge", "com.cocos.lib.CocosHelper", "runOnGameThread"}};
        private final Method evalString;
        private final Method runOnGlThread;
        private float speed = 1.0F;

        private CocosScriptEngine(Method evalString, Method runOnGlThread) {
            this.evalString = evalString;
            this.runOnGlThread = runOnGlThread;
        }

        /**
         * The first row whose classes and methods all resolve wins. Reflection failures are
         * swallowed and the next row is tried.
         */
        static CocosScriptEngine find() {
            for (String[] names : BRIDGES) {
                try {
                    Method eval = Class.forName(names[0]).getMethod("evalString", String.class);
                    return new CocosScriptEngine(eval, Class.forName(names[1]).getMethod(names[2], Runnable.class));
                } catch (Throwable ignored) {
                }
            }
            return null;
        }

        @Override
        public void initialize(Application application, SpeedConfig config) {
        }

        @Override
        public void setEnabled(boolean enabled) {
            // Disabling sets scale 1 rather than leaving the old scale in place.
            apply(enabled ? speed : 1.0F);
        }

        @Override
        public void setSpeed(float newSpeed) {
            speed = newSpeed;
        }

        @Override
        public void destroy() {
            apply(1.0F);
        }

        /**
         * For scale 2.0 the script is "cc.director.getScheduler().setTimeScale(2.0);". Both
         * methods are invoked with a null receiver, so they are called as static methods, and
         * evalString runs on the engine's own thread.
         */
        private void apply(float scale) {
            final String script = "cc.director.getScheduler().setTimeScale(" + scale + ");";
            try {
                runOnGlThread.invoke(null, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            evalString.invoke(null, script);
                        } catch (Throwable t) {
                            AiquSpeedDebug.e("SpeedEngineManager.cocos evalString failed", t);
                        }
                    }
                });
            } catch (Throwable t) {
                // Both failures are only logged, and nothing is retried.
                AiquSpeedDebug.e("SpeedEngineManager.cocos runOnGLThread failed", t);
            }
        }
    }

    /**
     * Hands speed to the native time hook for the given mode.
     */
    private static final class NativeHookEngine implements SpeedEngine {
        /**
         * The mode's name chooses what NativeSpeed.install hooks.
         */
        private final SpeedMode mode;

        NativeHookEngine(SpeedMode mode) {
            this.mode = mode;
        }

        @Override
        public void initialize(Application application, SpeedConfig config) {
            // The install result is only logged; setSpeed and setEnabled call NativeSpeed whether
            // or not the install worked.
            boolean installed = NativeSpeed.install(mode.name(), config.getNativeHookScope(), config.getNativeHookFunctions());
            AiquSpeedDebug.e("SpeedEngineManager.native install mode=" + mode + " installed=" + installed);
        }

        @Override
        public void setEnabled(boolean enabled) {
            NativeSpeed.setEnabled(enabled);
        }

        @Override
        public void setSpeed(float speed) {
            NativeSpeed.setSpeed(speed);
        }

        @Override
        public void destroy() {
            // Only disables the hook; the speed already set is not reset, and a later engine sets
            // both values again.
            NativeSpeed.setEnabled(false);
        }
    }
}
