/*
 * Callback receiving a speed value and an enabled flag together.
 */
package com.selroza.toolbox;

public interface SpeedStateListener {
    void onSpeedChanged(float speed, boolean enabled);
}
