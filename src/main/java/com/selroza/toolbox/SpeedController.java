/*
 * Scales time by a speed factor: while enabled, the clock methods return a virtual time that runs
 * speed times as fast as real time from a stored base snapshot, and while disabled they return the
 * real clocks. Every change of speed or enabled state first calls rebase, so virtual time carries
 * on from where it was rather than jumping, and then pushes speed and enabled to the engine
 * manager and, in most paths, to the listeners. Every non-private method synchronizes on the
 * instance, so the bases, speed and enabled flag are always read and changed together.
 */
package com.selroza.toolbox;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

final class SpeedController {
    private final List<SpeedStateListener> listeners = new ArrayList<>();
    /**
     * Starts from the defaults so normalizeSpeed has a maximum even before configure is first
     * called.
     */
    private SpeedConfig config = SpeedConfig.defaultConfig();
    private SpeedEngineManager engineManager;
    private float speed = 1.0F;
    private boolean enabled;
    /**
     * Each real base is paired with the virtual reading at that same moment; the virtual bases
     * start equal to the real clocks, so at speed 1 the virtual clocks match the real ones.
     */
    private long baseRealMillis = SystemClock.elapsedRealtime();
    private long baseVirtualElapsedMillis = baseRealMillis;
    private long baseVirtualWallMillis = System.currentTimeMillis();
    private long baseRealNanos = System.nanoTime();
    private long baseVirtualNanos = baseRealNanos;

    synchronized void configure(SpeedConfig newConfig) {
        // A null config falls back to the defaults instead of being stored.
        config = newConfig == null ? SpeedConfig.defaultConfig() : newConfig;
        AiquSpeedDebug.e("SpeedController.configure " + AndroidToolbox.configSummary(config)
                + " previousEnabled=" + enabled + " previousSpeed=" + speed);
        // Every configure resets the speed to the config default; listeners are not notified here
        // because notifyListeners runs once at the end of this method.
        setSpeedInternal(config.getDefaultSpeed(), false);
        // DISABLED mode takes priority over auto-enable; when neither applies, the earlier enabled
        // state is kept. Flipping enabled here needs no extra rebase, because setSpeedInternal has
        // just rebased.
        if (config.getSpeedMode() == SpeedMode.DISABLED) {
            enabled = false;
            AiquSpeedDebug.e("SpeedController.configure force disabled because mode=DISABLED");
        } else if (config.shouldAutoEnableSpeed()) {
            enabled = true;
            AiquSpeedDebug.e("SpeedController.configure autoEnableSpeed=true, enabled=true");
        } else {
            AiquSpeedDebug.e("SpeedController.configure autoEnableSpeed=false, keep enabled=" + enabled);
        }
        notifyEngine();
        notifyListeners();
    }

    /**
     * Pushes the current speed and state to a new manager immediately instead of waiting for the
     * next change; passing null detaches the manager.
     */
    synchronized void setEngineManager(SpeedEngineManager manager) {
        engineManager = manager;
        AiquSpeedDebug.e("SpeedController.setEngineManager manager=" + (manager != null)
                + " speed=" + speed + " enabled=" + enabled);
        if (manager != null) {
            manager.setSpeed(speed);
            manager.setEnabled(enabled);
        }
    }

    synchronized SpeedConfig getConfig() {
        return config;
    }

    /**
     * Rebasing while still disabled sets the virtual bases to the current real readings, so
     * virtual time starts from the real clock and only later time is scaled.
     */
    synchronized void start() {
        if (!enabled) {
            AiquSpeedDebug.e("SpeedController.start from disabled speed=" + speed);
            rebase();
            enabled = true;
            notifyEngine();
            notifyListeners();
        } else {
            AiquSpeedDebug.e("SpeedController.start ignored because already enabled speed=" + speed);
        }
    }

    /**
     * Rebases while still enabled, then disables; after this the clock methods report the real
     * clocks again.
     */
    synchronized void stop() {
        if (enabled) {
            AiquSpeedDebug.e("SpeedController.stop from enabled speed=" + speed);
            rebase();
            enabled = false;
            notifyEngine();
            notifyListeners();
        } else {
            AiquSpeedDebug.e("SpeedController.stop ignored because already disabled speed=" + speed);
        }
    }

    synchronized void setSpeed(float newSpeed) {
        setSpeedInternal(newSpeed, true);
    }

    synchronized float getSpeed() {
        return speed;
    }

    synchronized boolean isEnabled() {
        return enabled;
    }

    /**
     * Example: base wall 1,000,000 ms, speed 2.0, 500 ms of real time since the base gives
     * 1,000,000 + 1,000 = 1,001,000.
     */
    synchronized long currentTimeMillis() {
        if (!enabled) {
            return System.currentTimeMillis();
        }
        long realElapsed = SystemClock.elapsedRealtime() - baseRealMillis;
        return baseVirtualWallMillis + scaleMillis(realElapsed);
    }

    synchronized long elapsedRealtime() {
        if (!enabled) {
            return SystemClock.elapsedRealtime();
        }
        long realElapsed = SystemClock.elapsedRealtime() - baseRealMillis;
        return baseVirtualElapsedMillis + scaleMillis(realElapsed);
    }

    /**
     * Scales the nanosecond difference directly by speed instead of going through scaleMillis, so
     * it keeps sub-millisecond precision.
     */
    synchronized long nanoTime() {
        if (!enabled) {
            return System.nanoTime();
        }
        long realElapsed = System.nanoTime() - baseRealNanos;
        return baseVirtualNanos + (long) (realElapsed * speed);
    }

    /**
     * Leaves the bases untouched. At speed 1.5 a 16 ms real frame becomes 24 ms; at 1.3 it becomes
     * 20, because scaleMillis truncates 20.8.
     */
    synchronized long deltaMillis(long realDeltaMs) {
        return enabled ? scaleMillis(realDeltaMs) : realDeltaMs;
    }

    /**
     * Converts the already scaled millisecond value, so 24 ms becomes 0.024 s.
     */
    synchronized float deltaSeconds(long realDeltaMs) {
        return deltaMillis(realDeltaMs) / 1000.0F;
    }

    /**
     * Null and duplicate listeners are ignored, so each listener is called at most once per
     * change, in the order it was added.
     */
    synchronized void addListener(SpeedStateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    synchronized void removeListener(SpeedStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Rebases before assigning the new speed, so the time elapsed so far is scaled by the old
     * speed. Example: 1,000 ms enabled at speed 2, then set to 3: the virtual bases advance 2,000
     * ms and only later time runs at 3x.
     */
    private void setSpeedInternal(float newSpeed, boolean notify) {
        float normalized = normalizeSpeed(newSpeed);
        if (newSpeed != normalized) {
            AiquSpeedDebug.e("SpeedController.setSpeedInternal normalized requested=" + newSpeed
                    + " actual=" + normalized + " max=" + (config == null ? 10.0F : config.getMaxSpeed()));
        } else {
            AiquSpeedDebug.e("SpeedController.setSpeedInternal speed=" + normalized
                    + " notify=" + notify + " enabled=" + enabled);
        }
        rebase();
        speed = normalized;
        notifyEngine();
        if (notify) {
            notifyListeners();
        }
    }

    /**
     * NaN, infinities and values below 1 become 1.0. Values above the maximum return the maximum
     * as is. All others are rounded to one decimal, e.g. 2.46 gives round(24.6) / 10 = 2.5.
     */
    private float normalizeSpeed(float value) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            AiquSpeedDebug.e("SpeedController.normalizeSpeed invalid value=" + value + ", use 1.0");
            return 1.0F;
        }
        if (value < 1.0F) {
            AiquSpeedDebug.e("SpeedController.normalizeSpeed below minimum value=" + value + ", use 1.0");
            return 1.0F;
        }
        float max = config == null ? 10.0F : config.getMaxSpeed();
        if (value > max) {
            AiquSpeedDebug.e("SpeedController.normalizeSpeed above max value=" + value + " max=" + max);
            return max;
        }
        return Math.round(value * 10.0F) / 10.0F;
    }

    /**
     * Both virtual values are computed before the real bases are overwritten, because the enabled
     * branch needs the old real bases. Disabled resets the virtual bases to the real clocks;
     * enabled adds the scaled time since the last rebase.
     */
    private void rebase() {
        long realMs = SystemClock.elapsedRealtime();
        long realNanos = System.nanoTime();
        baseVirtualElapsedMillis = enabled ? baseVirtualElapsedMillis + scaleMillis(realMs - baseRealMillis) : realMs;
        baseVirtualWallMillis = enabled ? baseVirtualWallMillis + scaleMillis(realMs - baseRealMillis) : System.currentTimeMillis();
        baseVirtualNanos = enabled ? baseVirtualNanos + (long) ((realNanos - baseRealNanos) * speed) : realNanos;
        baseRealMillis = realMs;
        baseRealNanos = realNanos;
    }

    /**
     * The cast truncates toward zero: 7 ms at speed 1.5 gives 10, not 10.5.
     */
    private long scaleMillis(long realDeltaMs) {
        return (long) (realDeltaMs * speed);
    }

    /**
     * Iterates over a copy, so a listener can add or remove listeners during its callback;
     * callbacks run while this controller's lock is held.
     */
    private void notifyListeners() {
        List<SpeedStateListener> snapshot = new ArrayList<>(listeners);
        for (SpeedStateListener listener : snapshot) {
            listener.onSpeedChanged(speed, enabled);
        }
    }

    /**
     * Speed is sent before the enabled flag, so an engine that is being enabled already has the
     * new speed.
     */
    private void notifyEngine() {
        if (engineManager != null) {
            AiquSpeedDebug.e("SpeedController.notifyEngine speed=" + speed + " enabled=" + enabled);
            engineManager.setSpeed(speed);
            engineManager.setEnabled(enabled);
        } else {
            AiquSpeedDebug.e("SpeedController.notifyEngine skipped: engineManager=null speed=" + speed + " enabled=" + enabled);
        }
    }
}
