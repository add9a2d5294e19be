/*
 * Finds WebViews in an activity's view tree and keeps them in a weak set. It then evaluates a
 * JavaScript shim, plus the current speed, in each of them. scanFromInstrumentation posts a tree
 * walk to the decor view, adds every match to WEB_VIEWS and calls pushSpeed with the controller's
 * state. pushSpeed stores speed and enabled under the WEB_VIEWS lock and posts a main-thread pass
 * over every known view. The shim returns early once __aiquSpeed exists, so sending it again on
 * each push installs it only in pages that lack it.
 */
package com.selroza.toolbox;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * H5 time injection. Each activity's WebViews (system or X5) are found when the activity is
 * created or resumed, get an idempotent shim that scales Date.now, performance.now, animation
 * frame times and timer delays, and then receive the current speed.
 */
final class H5PreinitManager {
    /**
     * Each clock is virtual: __aiquSetSpeed rebases vD/bD and vP/bP at every change so time stays
     * continuous, and a later read returns v + (real − base) × rate. Example: speed 2 is set when
     * the real Date.now is 1000, and a read at real 1500 gives 1000 + 500 × 2 = 2000. Timer delays
     * are divided by the rate, so a 100 ms setTimeout at speed 2 waits 50 ms. While off, the rate
     * is 1.
     */
    private static final String SHIM = "(function(w){if(w.__aiquSpeed)return;var S=w.__aiquSpeed={s:1,on:false};"
            + "var dn=Date.now.bind(Date),p=w.performance,pn=p&&p.now?p.now.bind(p):dn;"
            + "var bD=dn(),vD=bD,bP=pn(),vP=bP;function r(){return S.on?S.s:1}"
            + "function now(){return vD+(dn()-bD)*r()}function pnow(){return vP+(pn()-bP)*r()}"
            + "Date.now=now;if(p&&p.now)p.now=pnow;"
            + "var raf=w.requestAnimationFrame;if(raf)w.requestAnimationFrame=function(cb){"
            + "return raf.call(w,function(){cb(pnow())})};"
            + "var st=w.setTimeout,si=w.setInterval;"
            + "w.setTimeout=function(f,d){var a=[].slice.call(arguments);a[1]=(d||0)/r();return st.apply(w,a)};"
            + "w.setInterval=function(f,d){var a=[].slice.call(arguments);a[1]=(d||0)/r();return si.apply(w,a)};"
            + "w.__aiquSetSpeed=function(s,on){vD=now();bD=dn();vP=pnow();bP=pn();S.s=s;S.on=on}})(window);";
    /**
     * Weak keys let views of finished activities drop out with no removal step; the set also
     * serves as the lock for speed and enabled.
     */
    private static final Set<View> WEB_VIEWS = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Last pushed values, read and written only while holding the WEB_VIEWS lock.
     */
    private static float speed = 1.0F;
    private static boolean enabled;

    private Application application;

    /**
     * Logs only when the application differs from the stored one, so repeated calls with the same
     * app stay quiet.
     */
    void preinit(Application app) {
        if (application != app) {
            AiquSpeedDebug.d("H5PreinitManager.preinit package=" + ToolboxAppInfo.packageName(app));
        }
        application = app;
    }

    /**
     * Runs after the activity's views exist: the scan is posted to its decor view.
     */
    void scanFromInstrumentation(Activity activity) {
        // Without a window there is no decor view to walk, so the call does nothing.
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        final View decor = activity.getWindow().getDecorView();
        // The posted walk runs later on the main thread, after the work already queued there.
        decor.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<View> found = new ArrayList<View>();
                collect(decor, found);
                // When no WebView is found, nothing is pushed.
                if (found.isEmpty()) {
                    return;
                }
                synchronized (WEB_VIEWS) {
                    WEB_VIEWS.addAll(found);
                }
                // The controller's current state is pushed so new views get the shim and speed at
                // once; every view already known receives it again too.
                SpeedController controller = AndroidToolbox.controller();
                pushSpeed(controller.getSpeed(), controller.isEnabled());
            }
        });
    }

    /**
     * Injects the shim where missing and sets the speed in every known WebView, on the main thread.
     */
    static void pushSpeed(float newSpeed, boolean newEnabled) {
        // Values are stored before posting, so the posted task reads whatever was pushed last when
        // it runs, not necessarily these arguments.
        synchronized (WEB_VIEWS) {
            speed = newSpeed;
            enabled = newEnabled;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<View> views;
                String script;
                synchronized (WEB_VIEWS) {
                    views = new ArrayList<View>(WEB_VIEWS);
                    // Concatenation yields JavaScript literals; for example, speed 2.0 and enabled
                    // true give "window.__aiquSetSpeed(2.0,true);".
                    script = SHIM + "window.__aiquSetSpeed(" + speed + "," + enabled + ");";
                }
                for (View view : views) {
                    evaluate(view, script);
                }
            }
        });
    }

    /**
     * Depth-first walk that stops at a match, so views inside a found WebView are not searched.
     */
    private static void collect(View view, ArrayList<View> out) {
        if (view instanceof WebView || isX5WebView(view)) {
            out.add(view);
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static void evaluate(View view, String script) {
        try {
            if (view instanceof WebView) {
                ((WebView) view).evaluateJavascript(script, null);
                return;
            }
            // Views that are not platform WebViews are driven by reflection. The first public
            // evaluateJavascript with two parameters gets the script and a null callback; a view
            // without one is skipped without a log.
            for (Method method : view.getClass().getMethods()) {
                if ("evaluateJavascript".equals(method.getName()) && method.getParameterTypes().length == 2) {
                    method.invoke(view, script, null);
                    return;
                }
            }
        } catch (Throwable t) {
            // A failure is logged for this view only, so the loop in pushSpeed goes on to the
            // others.
            AiquSpeedDebug.e("H5PreinitManager.evaluate failed view=" + view.getClass().getName(), t);
        }
    }

    /**
     * Compares class names up the superclass chain, so subclasses of the X5 WebView match without
     * linking to that library.
     */
    private static boolean isX5WebView(View view) {
        for (Class<?> type = view.getClass(); type != null; type = type.getSuperclass()) {
            if ("com.tencent.smtt.sdk.WebView".equals(type.getName())) {
                return true;
            }
        }
        return false;
    }
}
