/*
 * Routes every game SDK call onto the main thread and into one channel object, and stores the
 * state that the channel's results later need. attach must come first, because it records the
 * activity and creates the channel, and the other calls dereference both. onPay and onUpRole save
 * the pay or role before calling the channel, so WeltaNiaChannel can report that object back.
 * Activity and permission results are forwarded synchronously to the registered lifecycle
 * listeners.
 */
package com.weltania.android.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.event.BREventListener;
import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.event.BROAIDListener;
import com.weltania.android.platform.BR98SYChannel;
import com.weltania.android.platform.WeltaNiaChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * The aggregator's entry: the game's SDK calls reach its one channel on the main thread, and the
 * channel's results reach the game's BREventListener. The aggregator's server (orders, tokens) and
 * the device's OAID service are not rebuilt: the game's order id is the order number, the user's
 * token is the one that the channel server issued and the OAID is empty, as on a device without
 * that service.
 */
public class WeltaNiaApi {

    /**
     * Created on first use; getInstance is synchronized, so two threads asking at once still get
     * one instance.
     */
    private static WeltaNiaApi instance;

    /**
     * Replaced on every attach, so getActivity returns the latest activity the game handed over.
     */
    private Activity activity;
    /**
     * Made once on the first attach and kept across later attaches, so a new activity does not
     * reset channel state.
     */
    private WeltaNiaChannel channel;
    private BREventListener eventListener;
    /**
     * Kept so that activity and permission results, which the Application callbacks do not carry,
     * can be forwarded to the same listeners.
     */
    private final List<BRLifecycleListener> lifecycleListeners = new ArrayList<>();
    /**
     * Written only on the main thread, by onUpRole, and read there by WeltaNiaChannel's role
     * result.
     */
    private WeltaNiaRole currentRole;
    private WeltaNiaPay currentPay;

    public static synchronized WeltaNiaApi getInstance() {
        if (instance == null) {
            instance = new WeltaNiaApi();
        }
        return instance;
    }

    /** Hands the game's activity to the aggregator; the channel is created with the first one. */
    public void attach(Activity activity) {
        this.activity = activity;
        if (channel == null) {
            channel = new BR98SYChannel();
        }
    }

    public Activity getActivity() {
        return activity;
    }

    /** Registers a channel's lifecycle listener with the game's Application. */
    public void addLifecycleListener(BRLifecycleListener listener) {
        lifecycleListeners.add(listener);
        // Needs attach first; with no activity this throws a NullPointerException.
        activity.getApplication().registerActivityLifecycleCallbacks(listener);
    }

    public void setEventListener(BREventListener listener) {
        eventListener = listener;
    }

    public BREventListener getEventListener() {
        return eventListener;
    }

    public WeltaNiaRole getCurrentRole() {
        return currentRole;
    }

    public WeltaNiaPay getCurrentPay() {
        return currentPay;
    }

    public void getOAID(final BROAIDListener listener) {
        // Always posts an empty string, even when called on the main thread, so the listener never
        // runs before getOAID returns.
        onMain(() -> listener.onFinished(""));
    }

    public void onInit() {
        // The channel receives a success state directly; there is no separate aggregator init step
        // that could fail first.
        onMain(() -> channel.onInit(new WeltaNiaState(WeltaNiaState.Code.success, "")));
    }

    public void onLogin() {
        // The channel is always told false here.
        onMain(() -> channel.onLogin(false));
    }

    public void onLogout() {
        onMain(() -> channel.onLogout(new WeltaNiaState(WeltaNiaState.Code.success, "")));
    }

    /** The aggregator's order step: the game's order id is the order number. */
    public void onPay(final WeltaNiaPay pay) {
        // Runs at once on the caller's thread, so the order number is set by the time onPay
        // returns, while the channel call waits for the main thread.
        pay.setOrderNum(pay.getExtInfo());
        onMain(() -> {
            // Stored just before the channel call in the same runnable, so any result the channel
            // posts afterwards reports this pay. A second onPay replaces it, and an older
            // payment's result then reports the newer pay.
            currentPay = pay;
            channel.onPayment(new WeltaNiaState(WeltaNiaState.Code.success, ""), pay);
        });
    }

    public void onUpRole(final WeltaNiaRole role) {
        onMain(() -> {
            currentRole = role;
            channel.onUpRole(new WeltaNiaState(WeltaNiaState.Code.success, ""), role);
        });
    }

    public void onExit() {
        onMain(() -> channel.onExit());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Called on the caller's thread, not posted, and in registration order; a listener added
        // twice is called twice.
        for (BRLifecycleListener listener : lifecycleListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (BRLifecycleListener listener : lifecycleListeners) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private static void onMain(Runnable runnable) {
        // Posts to the main looper's queue, so work runs in posting order. For example, onPay
        // followed by onUpRole from a background thread reaches the channel in that order.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
