/*
 * Speed backend that takes an app and config, speed and enabled updates, and a teardown call.
 */
package com.selroza.toolbox;

import android.app.Application;

interface SpeedEngine {
    void initialize(Application application, SpeedConfig config);

    void setEnabled(boolean enabled);

    void setSpeed(float speed);

    void destroy();
}
