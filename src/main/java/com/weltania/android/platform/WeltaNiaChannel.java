/*
 * Base for a channel. WeltaNiaApi calls the abstract on... methods on the main thread, and a
 * subclass, once its channel SDK answers, calls the protected success, failure and cancel helpers.
 * Each helper posts a runnable that builds a WeltaNiaState and calls the game's listener, so
 * results reach the game on the main thread even when the SDK answers on another thread. Payment
 * and role results carry the objects that WeltaNiaApi stored in onPay and onUpRole, not anything
 * the subclass passes.
 */
package com.weltania.android.platform;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.bean.WeltaNiaState.Code;
import com.weltania.android.bean.WeltaNiaUser;
import com.weltania.android.core.WeltaNiaApi;
import com.weltania.android.event.BREventListener;
import com.weltania.android.event.BRLifecycleListener;

/**
 * A channel of the aggregator: it carries the game's calls to its channel SDK, and its results
 * (the on...Success/Failure calls) reach the game's BREventListener on the main thread.
 */
public abstract class WeltaNiaChannel {

    /**
     * Set together by setSdkCode; both stay null until a subclass calls it.
     */
    private String channelCode;
    private String sdkCode;

    /**
     * Null until WeltaNiaApi.attach has run.
     */
    protected Activity getActivity() {
        return WeltaNiaApi.getInstance().getActivity();
    }

    /**
     * Must come after attach, since registration goes through the activity's Application.
     */
    protected void addOnLifecycleListener(BRLifecycleListener listener) {
        WeltaNiaApi.getInstance().addLifecycleListener(listener);
    }

    protected void setSdkCode(String channelCode, String sdkCode) {
        this.channelCode = channelCode;
        this.sdkCode = sdkCode;
    }

    /**
     * Turns null into "" and leaves any other text, including blank text, unchanged.
     */
    protected String fmtNull(String text) {
        return text == null ? "" : text;
    }

    public abstract void onInit(WeltaNiaState state);

    /**
     * WeltaNiaApi.onLogin always passes false.
     */
    public abstract void onLogin(boolean b);

    public abstract void onUpRole(WeltaNiaState state, WeltaNiaRole role);

    public abstract void onPayment(WeltaNiaState state, WeltaNiaPay pay);

    public abstract void onLogout(WeltaNiaState state);

    public abstract void onExit();

    public abstract void onFloating(boolean b);

    protected void onInitSuccess() {
        report(l -> l.onInitFinished(state(Code.success, "")));
    }

    protected void onInitFailure(String msg) {
        report(l -> l.onInitFinished(state(Code.fail, msg)));
    }

    protected void onLoginSuccess(String uid, String token) {
        // uid and token are captured now; the user object is built only when the runnable runs.
        report(l -> l.onLoginFinished(state(Code.success, ""), new WeltaNiaUser(uid, token)));
    }

    protected void onLoginFailure(String msg) {
        report(l -> l.onLoginFinished(state(Code.fail, msg), null));
    }

    /** Another user logged in: the game logs the old one out and the new one in. */
    protected void onSwitchSuccess(String uid, String token) {
        // Both calls run in one runnable, so the game always sees the logout before the new login,
        // with no other result between them.
        report(l -> {
            l.onLogoutFinished(state(Code.success, ""));
            l.onLoginFinished(state(Code.success, ""), new WeltaNiaUser(uid, token));
        });
    }

    protected void onLogoutSuccess() {
        report(l -> l.onLogoutFinished(state(Code.success, "")));
    }

    protected void onLogoutFailure() {
        report(l -> l.onLogoutFinished(state(Code.fail, "")));
    }

    protected void onPaymentSuccess() {
        // Reads the current pay when the runnable runs, not when it is posted.
        report(l -> l.onPayFinished(state(Code.success, ""), WeltaNiaApi.getInstance().getCurrentPay()));
    }

    protected void onPaymentFailure(String msg) {
        report(l -> l.onPayFinished(state(Code.fail, msg), WeltaNiaApi.getInstance().getCurrentPay()));
    }

    protected void onPaymentCancel(String msg) {
        report(l -> l.onPayFinished(state(Code.cancel, msg), WeltaNiaApi.getInstance().getCurrentPay()));
    }

    protected void onUpRoleSuccess() {
        report(l -> l.onUpRoleFinished(state(Code.success, ""), WeltaNiaApi.getInstance().getCurrentRole()));
    }

    protected void onExitSuccess() {
        report(l -> l.onExitFinished(state(Code.success, "")));
    }

    protected void onExitCancel() {
        report(l -> l.onExitFinished(state(Code.cancel, "")));
    }

    private static WeltaNiaState state(Code code, String msg) {
        return new WeltaNiaState(code, msg);
    }

    /**
     * One result delivery, deferred until the listener is looked up on the main thread.
     */
    private interface Report {
        void to(BREventListener listener);
    }

    private static void report(final Report report) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // The listener is looked up when the runnable runs, not when the result is posted, so
            // a listener set in between still gets it. With no listener set, the result is
            // dropped, not queued.
            BREventListener listener = WeltaNiaApi.getInstance().getEventListener();
            if (listener != null) {
                report.to(listener);
            }
        });
    }
}
