/*
 * Bridges the game to a channel SDK through one instance for the whole process, which is always a
 * QJSDKWrapper. Subclasses supply the account, payment and role calls and report back through the
 * protected on*Result helpers, which all go through result(). The lifecycle hooks do nothing here;
 * subclasses override the ones they need.
 */
package com.ralvarex.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.weltania.android.core.WeltaNiaApi;

import java.util.Arrays;

/**
 * The game's SDK: the game's script calls it, and its results go back to the script (here, to
 * the ResultListener that the game's activity sets). The game's activity creates it with
 * getInstance(), starts it with init(Activity) and forwards its lifecycle to it.
 */
public abstract class SDKWrapper {

    /** Where the results go: the game's script in a real game. */
    public interface ResultListener {
        void onResult(String call, String... args);
    }

    /**
     * This is the single instance. getInstance sets it once under the class lock, and it is never
     * cleared.
     */
    private static SDKWrapper instance;

    protected Activity mActivity;
    /**
     * mIsLogined and mLastRoleInfo are for subclasses; nothing in this class reads or writes them.
     */
    protected boolean mIsLogined;
    protected String mLastRoleInfo;
    /**
     * This may stay null; results are then only logged.
     */
    private ResultListener resultListener;

    /**
     * It is synchronized so that two first callers can't each build a QJSDKWrapper. The concrete
     * class is fixed on the next lines.
     */
    public static synchronized SDKWrapper getInstance() {
        if (instance == null) {
            instance = new QJSDKWrapper();
        }
        return instance;
    }

    public void setResultListener(ResultListener listener) {
        resultListener = listener;
    }

    /** Keeps the game's activity, hands it to the aggregator, then starts the SDK. */
    public void init(Activity activity) {
        mActivity = activity;
        // attach runs before the abstract init(), so subclass setup can rely on mActivity being
        // set and on the activity being attached to WeltaNiaApi.
        WeltaNiaApi.getInstance().attach(activity);
        init();
    }

    public abstract void init();

    public abstract void login();

    public abstract void logoff();

    public abstract void logout();

    public abstract void pay(String payInfo);

    public abstract void submitRoleData(String data);

    public abstract void agreement(String data);

    public abstract void exit();

    public abstract String getChannelName();

    public void onStart() {
    }

    public void onDestroy() {
    }

    public void onPause() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onNewIntent(Intent intent) {
    }

    /** Returns whether the result was handled. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Subclasses return true when they consume the result; the base class consumes none.
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    protected void onInitResult(String code, String msg, String data) {
        result("onInitResult", code, msg, data);
    }

    /**
     * Login and pay pass four arguments, while init and logout pass three. A listener must
     * therefore read args according to the call name.
     */
    protected void onLoginResult(String code, String msg, String extra, String data) {
        result("onLoginResult", code, msg, extra, data);
    }

    protected void onPayResult(String code, String msg, String extra, String data) {
        result("onPayResult", code, msg, extra, data);
    }

    protected void onLogoutResult(String code, String msg, String data) {
        result("onLogoutResult", code, msg, data);
    }

    /**
     * Every result is logged under the tag SDKWrapper with Arrays.toString of its arguments. For
     * example, ("onLoginResult", "1", "ok", null, "{}") logs "onLoginResult [1, ok, null, {}]".
     * With no listener set, the result goes no further than the log.
     */
    private void result(String call, String... args) {
        Log.i("SDKWrapper", call + " " + Arrays.toString(args));
        if (resultListener != null) {
            resultListener.onResult(call, args);
        }
    }
}
