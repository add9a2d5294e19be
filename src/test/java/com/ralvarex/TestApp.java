package com.ralvarex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Starts the server stand-in on a free port and points the app's settings (manifest meta-data) at it. */
public class TestApp {

    public static StandInServer startServer() throws Exception {
        StandInServer server = StandInServer.start(0);
        pointAt(server.url());
        return server;
    }

    /** Sets the meta-data settings that name the servers to addresses under base. */
    public static void pointAt(String base) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle settings = new Bundle();
        settings.putString("Wsdk_UrlBase", base + "sdkstandard/");
        settings.putString("com.selroza.toolbox.BACKEND_BASE_URL", base);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putAll(settings);
    }
}
