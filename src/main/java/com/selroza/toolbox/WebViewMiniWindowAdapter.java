/*
 * Keeps a web view rendering while the host moves it into a mini window and back. It accepts
 * system WebViews and views whose class chain contains one fixed third-party WebView class name.
 * Each lifecycle hook resumes the view and its timers, and most hooks repeat that on a schedule
 * through a main-looper Handler. The lifecycle gate is activated before detaching and before
 * moving the task back, and is deactivated after restore. A restore while the app is in the
 * background cancels every pending wake and pauses the view instead. Views that are not system
 * WebViews are driven by reflective calls to the same method names.
 */
package com.selroza.toolbox;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.Method;

final class WebViewMiniWindowAdapter implements MiniWindowRenderAdapter
{
    /**
     * Posts to the main looper, so delayed wakes run on the UI thread. Only this adapter's wake
     * runnables are posted here, so removeCallbacksAndMessages(null) in afterRestore clears
     * exactly those.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public boolean supports(GameViewCapture.CapturedView target)
    {
        // A target declared as WEB_VIEW is accepted even when its view is neither a system WebView
        // nor the named class; those views then go through the reflective path.
        return target != null && (target.type == GameViewCapture.TargetType.WEB_VIEW
                || target.view instanceof WebView
                || isX5WebView(target.view));
    }

    @Override
    public void beforeDetach(Activity activity, GameViewCapture.CapturedView target)
    {
        AiquSpeedDebug.d("MiniWindowRenderAdapter.web beforeDetach view=" + target.className);
        // The gate is activated here and in beforeMoveTaskToBack, and only afterRestore
        // deactivates it.
        MiniWindowLifecycleGate.activate(activity);
        wakeWebView(target.view, "beforeDetach");
    }

    @Override
    public void afterAttach(Activity activity, GameViewCapture.CapturedView target, View overlayRoot)
    {
        AiquSpeedDebug.d("MiniWindowRenderAdapter.web afterAttach view=" + target.className);
        wakeWebViewNowAndLater(target.view, "afterAttach");
    }

    @Override
    public void beforeMoveTaskToBack(Activity activity, GameViewCapture.CapturedView target)
    {
        AiquSpeedDebug.d("MiniWindowRenderAdapter.web beforeMoveTaskToBack view=" + target.className);
        MiniWindowLifecycleGate.activate(activity);
        wakeWebViewNowAndLater(target.view, "beforeMoveTaskToBack");
    }

    @Override
    public void beforeRestore(Activity activity, GameViewCapture.CapturedView target)
    {
        AiquSpeedDebug.d("MiniWindowRenderAdapter.web beforeRestore view=" + target.className);
        wakeWebView(target.view, "beforeRestore");
    }

    @Override
    public void afterRestore(Activity activity, GameViewCapture.CapturedView target, boolean isAppForeground)
    {
        AiquSpeedDebug.d("MiniWindowRenderAdapter.web afterRestore view=" + target.className + " foreground=" + isAppForeground);
        // The gate is deactivated after either branch, so a background restore still closes it.
        if (isAppForeground)
        {
            wakeWebViewNowAndLater(target.view, "afterRestore");
        }
        else
        {
            // Restored while the app is in the background, so the queued wakes are dropped and the
            // view is paused instead of woken.
            handler.removeCallbacksAndMessages(null);
            pauseWebView(target.view, "afterRestoreBackground");
        }
        MiniWindowLifecycleGate.deactivate(activity);
    }

    @Override
    public void onHostActivityPaused(Activity activity, GameViewCapture.CapturedView target)
    {
        AiquSpeedDebug.d("MiniWindowRenderAdapter.web onHostActivityPaused view=" + target.className);
        wakeWebViewNowAndLater(target.view, "onHostActivityPaused");
    }

    @Override
    public void onHostActivityStopped(Activity activity, GameViewCapture.CapturedView target)
    {
        AiquSpeedDebug.d("MiniWindowRenderAdapter.web onHostActivityStopped view=" + target.className);
        wakeWebViewNowAndLater(target.view, "onHostActivityStopped");
    }

    @Override
    public String name()
    {
        return "web_view";
    }

    /**
     * Wakes at once, then again 100, 500, 1000, 1500 and 2500 ms after this call. Each delay
     * counts from now, not from the previous wake. Posted wakes still run after a host pause; only
     * a restore into the background cancels them.
     */
    private void wakeWebViewNowAndLater(View webView, String reason)
    {
        // Schedules from separate calls stack and are never merged. For example,
        // onHostActivityPaused followed 200 ms later by onHostActivityStopped leaves ten delayed
        // wakes pending.
        wakeWebView(webView, reason);
        postWake(webView, reason, 100L);
        postWake(webView, reason, 500L);
        postWake(webView, reason, 1000L);
        postWake(webView, reason, 1500L);
        postWake(webView, reason, 2500L);
    }

    private void postWake(final View webView, final String reason, long delayMs)
    {
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The "_delay" suffix marks scheduled wakes in the log, separating them from the
                // immediate one.
                wakeWebView(webView, reason + "_delay");
            }
        }, delayMs);
    }

    private void wakeWebView(View webView, String reason)
    {
        // A null view returns before anything is logged. Its delayed wakes still run and return
        // here.
        if (webView == null) return;
        AiquSpeedDebug.d("WebViewMiniWindowAdapter " + reason + " resumeTimers/onResume view=" + webView.getClass().getName());
        try
        {
            // A system WebView is called directly. Any other view goes through invokeNoArg, which
            // skips a method silently if it is absent.
            if (webView instanceof WebView)
            {
                WebView systemWebView = (WebView) webView;
                systemWebView.onResume();
                systemWebView.resumeTimers();
            }
            else
            {
                invokeNoArg(webView, "onResume");
                invokeNoArg(webView, "resumeTimers");
            }
        }
        catch (Throwable t)
        {
            AiquSpeedDebug.e("WebViewMiniWindowAdapter wake failed", t);
        }
        // Layout and redraw requests sit in their own try block, so they run even when the resume
        // calls threw. Their failures are not logged.
        try
        {
            webView.requestLayout();
            webView.invalidate();
            webView.postInvalidate();
        }
        catch (Throwable ignored)
        {
        }
    }

    private void pauseWebView(View webView, String reason)
    {
        // Unlike a wake, a pause requests no layout or redraw.
        if (webView == null) return;
        AiquSpeedDebug.d("WebViewMiniWindowAdapter " + reason + " pauseTimers/onPause view=" + webView.getClass().getName());
        try
        {
            if (webView instanceof WebView)
            {
                WebView systemWebView = (WebView) webView;
                systemWebView.onPause();
                systemWebView.pauseTimers();
            }
            else
            {
                invokeNoArg(webView, "onPause");
                invokeNoArg(webView, "pauseTimers");
            }
        }
        catch (Throwable t)
        {
            AiquSpeedDebug.e("WebViewMiniWindowAdapter pause failed", t);
        }
    }

    private static boolean isX5WebView(View view)
    {
        // Walks the superclass chain, so subclasses of the named class match too. Matching by name
        // means the class need not be on the classpath; a null view yields false.
        Class<?> type = view == null ? null : view.getClass();
        while (type != null)
        {
            if ("com.tencent.smtt.sdk.WebView".equals(type.getName())) return true;
            type = type.getSuperclass();
        }
        return false;
    }

    private static void invokeNoArg(Object target, String methodName)
    {
        try
        {
            // getMethod finds only public methods, inherited ones included. A lookup failure, or
            // an exception thrown by the invoked method, is swallowed without logging.
            Method method = target.getClass().getMethod(methodName);
            method.invoke(target);
        }
        catch (Throwable ignored)
        {
        }
    }
}
