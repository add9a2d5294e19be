/*
 * Lets a channel observe the game's activities. WeltaNiaApi registers each listener with the
 * Application and also keeps it, so that it can forward the extra results.
 */
package com.weltania.android.event;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * A channel's lifecycle listener: the activity callbacks come from the Application; the results
 * below, which Android does not deliver to it, come through WeltaNiaApi.
 */
public interface BRLifecycleListener extends Application.ActivityLifecycleCallbacks {

    /**
     * Called on whichever thread the game calls WeltaNiaApi from, once per registration.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfiguration(Configuration configuration);
}
