/*
 * Moves a game or web view captured from an Activity into a draggable, pinch-resizable overlay
 * window while the Activity's task goes to the background, and puts the view back on close. The
 * singleton checks support, overlay permission and that a render target exists, then creates one
 * Session that owns the overlay; every entry point synchronizes on the controller. For the
 * LAYA_SURFACE target type the view stays in place, and the overlay shows frames copied about
 * every 250 ms instead (snapshot mode). Host lifecycle callbacks close the session on destroy or
 * resume and forward pause and stop to the render adapter.
 */
package com.selroza.toolbox;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.List;

/** Controller for mini-window support detection, permission, open, restore, and lifecycle integration. */
final class FloatMiniWindowController {
    /**
     * Created eagerly, so every caller reaches the one session slot through get().
     */
    private static final FloatMiniWindowController INSTANCE = new FloatMiniWindowController();

    /**
     * The single live session, or null. It is replaced on each successful open and set to null by
     * every close path, even when closing throws.
     */
    private ActiveSession session;

    /**
     * Settings used to choose the render adapter and to search for the view. configure and
     * configExcludeViewClassNames replace it, and each open reads it again, so a change takes
     * effect only for the next session.
     */
    private AiquMiniWindowCompatConfig compatConfig = AiquMiniWindowCompatConfig.defaultConfig();

    /**
     * Private, so the class is reached only through get().
     */
    private FloatMiniWindowController() {
    }

    /**
     * Returns the shared instance; its state persists across Activities for the life of the
     * process.
     */
    static FloatMiniWindowController get() {
        return INSTANCE;
    }

    /** Provides method that returns current support status. */
    synchronized boolean isSupported(Activity activity) {
        // Requires a live Activity, one that is neither finishing nor destroyed, whose
        // WINDOW_SERVICE is a WindowManager. Overlay permission is checked separately.
        return isUsable(activity) && activity.getSystemService(Context.WINDOW_SERVICE) instanceof WindowManager;
    }

    /** Provides method that returns whether overlay permission is available. */
    synchronized boolean isPermissionAllowed(Context context) {
        // Below API 23 overlay permission is granted at install, so only newer releases query
        // Settings.canDrawOverlays. A null context counts as not allowed.
        if (context == null) return false;
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }

    /**
     * A dry run of the search that open performs. It returns true when a render target view can be
     * found with the current exclude list, and nothing is moved.
     */
    synchronized boolean hasRenderTarget(Activity activity) {
        if (!isUsable(activity)) return false;
        AiquMiniWindowCompatConfig config = AiquMiniWindowCompatConfig.copyOf(compatConfig);
        return GameViewCapture.captureRenderTarget(activity, config.getExcludeViewClassNames()) != null;
    }

    /** Starts open flow for provided context. */
    synchronized MiniWindowController.OpenResult open(Activity activity) {
        // Uses the same Activity as both the overlay host and the snapshot source.
        return open(activity, activity);
    }

    /** Starts open flow using a floating host and an explicit source Activity for snapshot fallback. */
    synchronized MiniWindowController.OpenResult open(Activity floatingActivity, Activity snapshotSourceActivity) {
        // The checks run in a fixed order and the first failure decides the result: unsupported
        // host, then a missing render target, then missing overlay permission.
        if (!isSupported(floatingActivity)) {
            AiquSpeedDebug.e("FloatMiniWindowController.open unsupported");
            return MiniWindowController.OpenResult.UNSUPPORTED;
        }
        // A second open while a window is showing does nothing but still reports OPENED, so at
        // most one window exists.
        if (session != null && session.isShowing()) return MiniWindowController.OpenResult.OPENED;
        try {
            // The config is read once here and passed to both the view search and the session, so
            // both see the same exclude list.
            AiquMiniWindowCompatConfig openConfig = AiquMiniWindowCompatConfig.copyOf(compatConfig);
            GameViewCapture.CapturedView captured = GameViewCapture.captureRenderTarget(floatingActivity, openConfig.getExcludeViewClassNames());
            if (captured == null) {
                AiquSpeedDebug.e("FloatMiniWindowController.open render target view missing activity=" + floatingActivity.getClass().getName());
                return MiniWindowController.OpenResult.FAILED;
            }
            if (!isPermissionAllowed(floatingActivity)) {
                AiquSpeedDebug.e("FloatMiniWindowController.open overlay permission denied");
                return MiniWindowController.OpenResult.PERMISSION_DENIED;
            }
            // The field is assigned before open() runs, so that if open() throws, the catch below
            // finds and closes this new session.
            session = new Session(floatingActivity, snapshotSourceActivity, captured, openConfig);
            session.open();
            return MiniWindowController.OpenResult.OPENED;
        } catch (Throwable throwable) {
            AiquSpeedDebug.e("FloatMiniWindowController.open failed", throwable);
            // Tears down whatever session is stored, with restore requested, and leaves the field
            // null so a later open starts fresh.
            safeCloseLocked(false);
            return MiniWindowController.OpenResult.FAILED;
        }
    }

    /** Closes current controller or view state. */
    synchronized boolean close() {
        // Restores the view and tells the render adapter that the app is not being brought to the
        // foreground.
        return safeCloseLocked(false);
    }

    /**
     * Same as close, but passes appForeground=true on to the adapter's afterRestore. The expand
     * button uses it right after bringing the task to the front.
     */
    synchronized boolean closeToForeground() {
        return safeCloseLocked(true);
    }

    synchronized void configure(AiquMiniWindowCompatConfig config) {
        // Later opens read the stored copy. A session that is already running keeps the adapter
        // chosen when it opened.
        this.compatConfig = AiquMiniWindowCompatConfig.copyOf(config);
        AiquSpeedDebug.d("FloatMiniWindowController.configure " + compatConfig);
    }

    synchronized void configExcludeViewClassNames(List<String> names) {
        // Only the exclude list changes; the other settings of the current config carry over.
        this.compatConfig = AiquMiniWindowCompatConfig.copyOf(compatConfig).setExcludeViewClassNames(names);
        AiquSpeedDebug.d("FloatMiniWindowController.configExcludeViewClassNames " + compatConfig.getExcludeViewClassNames());
    }

    synchronized void onActivityDestroyed(Activity activity) {
        // The host is going away, so the view is restored without a foreground hint. Sessions that
        // belong to other Activities are left alone.
        if (session != null && session.belongsTo(activity)) safeCloseLocked(false);
    }

    synchronized void onActivityResumed(Activity activity) {
        // The host being resumed means the user is back in the app. The mini window closes and the
        // view goes back with appForeground=true.
        if (session != null && session.belongsTo(activity)) safeCloseLocked(true);
    }

    synchronized void onHostActivityPaused(Activity activity) {
        // Forwarded only while the window is showing and only for the session's host, so the
        // adapter can react to the host leaving the screen.
        if (session != null && session.isShowing() && session.belongsTo(activity)) {
            session.onHostActivityPaused(activity);
        }
    }

    synchronized void onHostActivityStopped(Activity activity) {
        if (session != null && session.isShowing() && session.belongsTo(activity)) {
            session.onHostActivityStopped(activity);
        }
    }

    /** Opens permission settings page when the mini window requires it. */
    synchronized boolean openPermissionSettings(Activity activity) {
        // A finishing or destroyed Activity is not used to launch the settings screen; the method
        // returns false without trying.
        if (!isUsable(activity)) return false;
        try {
            // Opens the system overlay-permission page for this app's package.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            return true;
        } catch (Throwable throwable) {
            AiquSpeedDebug.e("FloatMiniWindowController.openPermissionSettings failed", throwable);
            return false;
        }
    }

    /**
     * The caller must hold the controller lock. Restore is always requested, and appForeground is
     * passed through to the session.
     */
    private boolean safeCloseLocked(boolean appForeground) {
        if (session == null) return false;
        try {
            // Returns true only when close ran without throwing. It also returns false when there
            // was no session.
            session.close(true, appForeground);
            return true;
        } catch (Throwable throwable) {
            AiquSpeedDebug.e("FloatMiniWindowController.close failed", throwable);
            return false;
        } finally {
            // Cleared in finally, so a close that throws cannot leave a stale session behind for
            // the next open to find.
            session = null;
        }
    }

    /**
     * Activity.isDestroyed exists only from API 17, so older releases check isFinishing alone.
     */
    private static boolean isUsable(Activity activity) {
        return activity != null && !activity.isFinishing() && (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed());
    }

    /**
     * Builds a solid rounded rectangle, used as the background of the window body.
     */
    private static GradientDrawable round(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * Converts density-independent pixels to pixels, rounding to the nearest. At density 2.75, 4dp
     * gives 11 px.
     */
    private static int dp(Context context, float value) {
        return Math.round(context.getResources().getDisplayMetrics().density * value);
    }

    /**
     * The overlay is built from the application context bound to the default display. Its
     * WindowManager, resources and metrics therefore refer to the main screen rather than to the
     * Activity.
     */
    private static Context overlayWindowContext(Activity activity) {
        if (activity == null) return null;
        Context appContext = activity.getApplicationContext();
        try {
            DisplayManager displayManager = (DisplayManager) appContext.getSystemService(Context.DISPLAY_SERVICE);
            Display defaultDisplay = displayManager == null ? null : displayManager.getDisplay(Display.DEFAULT_DISPLAY);
            if (defaultDisplay != null) {
                Context context = appContext.createDisplayContext(defaultDisplay);
                // Activity.getDisplay needs API 30, so older releases log -1 for the Activity's
                // display.
                AiquSpeedDebug.d("FloatMiniWindowController.overlayContext defaultDisplay=" + defaultDisplay.getDisplayId()
                        + " activityDisplay=" + (Build.VERSION.SDK_INT >= 30 ? activity.getDisplay().getDisplayId() : -1));
                return context;
            }
        } catch (Throwable throwable) {
            AiquSpeedDebug.e("FloatMiniWindowController.overlayContext default display failed", throwable);
        }
        // If the display lookup fails, this falls back to the plain application context, or to the
        // Activity when that is null.
        return appContext == null ? activity : appContext;
    }

    /**
     * The controller reaches the window only through these calls, and always while holding its own
     * lock.
     */
    private interface ActiveSession {
        boolean belongsTo(Activity activity);

        boolean isShowing();

        void open();

        void close(boolean restore, boolean appForeground);

        void onHostActivityPaused(Activity activity);

        void onHostActivityStopped(Activity activity);
    }

    /**
     * One overlay window for one host Activity. All sizes are in pixels: body is the content
     * panel, the drawers are the edge tabs shown while the window is tucked away, and params holds
     * the live window position and size. View work is done through the main-thread handler.
     * PixelCopy callbacks run on the snapshot thread and post back to the main handler before they
     * touch views.
     */
    private static final class Session implements ActiveSession {
        /**
         * Held weakly so the session does not keep a destroyed host alive.
         */
        private final WeakReference<Activity> activityRef;
        /**
         * The Activity whose window or surface supplies snapshot frames. It is the host itself
         * when no separate source was given.
         */
        private final WeakReference<Activity> snapshotSourceActivityRef;
        /**
         * Comes from windowContext, so the overlay is added to the default display.
         */
        private final WindowManager windowManager;
        private final GameViewCapture.CapturedView captured;
        private final MiniWindowRenderAdapter renderAdapter;
        /**
         * Screen size read at creation. It is the fallback size for unmeasured views and sets the
         * width limits. runtimeW and runtimeH start equal to it and are then refreshed from live
         * display metrics.
         */
        private final int initialScreenW;
        private final int initialScreenH;
        /**
         * Main-thread handler for the delayed window steps, the control auto-hide and the snapshot
         * timer.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Bounds for bodyW during a pinch resize.
         */
        private final int minW;
        private final int maxW;
        private final int drawerW;
        private final int drawerH;
        /**
         * System touch slop in pixels. A single-finger gesture becomes a drag only after crossing
         * it.
         */
        private final int touchSlop;
        private final int borderPadding;
        /**
         * True for the LAYA_SURFACE target type. In that mode the captured view is never detached,
         * and the body shows copied frames instead.
         */
        private final boolean snapshotMode;
        private final Context windowContext;

        private LinearLayout root;
        private FrameLayout body;
        private FrameLayout controls;
        private ImageView leftDrawer;
        private ImageView rightDrawer;
        private GameViewContainer container;
        private WindowManager.LayoutParams params;
        /**
         * Unscaled pixel size of the content shown in the body. In reparent mode the captured view
         * keeps this size inside the container and is only drawn scaled down.
         */
        private int contentW;
        private int contentH;
        /**
         * Latest known screen size, used for clamping the window. refreshRuntimeBounds updates it
         * and keeps the old value when no source gives a positive size.
         */
        private int runtimeW;
        private int runtimeH;
        /**
         * Current size of the body panel. bodyH always follows bodyW through bodyHeightForWidth.
         */
        private int bodyW;
        private int bodyH;
        private boolean showing;
        /**
         * HIDDEN_NONE while the window is fully shown; otherwise the edge, HIDDEN_LEFT or
         * HIDDEN_RIGHT, that the body is tucked behind.
         */
        private int hiddenSide = HIDDEN_NONE;
        /**
         * Drag anchor: the raw pointer position and the window position at ACTION_DOWN. Each move
         * is applied as an offset from these.
         */
        private float downRawX;
        private float downRawY;
        private int startX;
        private int startY;
        /**
         * Set once the pointer passes the touch slop. On release it decides between snapping and
         * showing the controls.
         */
        private boolean moved;
        private ScaleGestureDetector scaleDetector;
        private ImageView snapshotView;
        private Bitmap snapshotBitmap;
        private Handler snapshotHandler;
        private HandlerThread snapshotThread;
        private Runnable snapshotRunnable;
        /**
         * Becomes true after the first successful PixelCopy. From then on, failed copies keep the
         * last frame instead of redrawing the decor.
         */
        private boolean snapshotFrameReady;
        /**
         * Each of these flags lets its log line appear only once per session.
         */
        private boolean snapshotSurfaceSuccessLogged;
        private boolean snapshotWindowSuccessLogged;
        private boolean snapshotWindowSurfaceMissingLogged;
        private final float contentAspectRatio;

        Session(Activity activity, Activity snapshotSourceActivity, GameViewCapture.CapturedView captured, AiquMiniWindowCompatConfig config) {
            this.activityRef = new WeakReference<>(activity);
            this.snapshotSourceActivityRef = new WeakReference<>(snapshotSourceActivity == null ? activity : snapshotSourceActivity);
            // Must be built first, because the WindowManager, the screen size, the dp values and
            // the touch slop below all come from it.
            this.windowContext = overlayWindowContext(activity);
            this.windowManager = (WindowManager) windowContext.getSystemService(Context.WINDOW_SERVICE);
            this.captured = captured;
            this.renderAdapter = RenderAdapterRegistry.choose(captured, config);
            this.initialScreenW = windowContext.getResources().getDisplayMetrics().widthPixels;
            this.initialScreenH = windowContext.getResources().getDisplayMetrics().heightPixels;
            this.runtimeW = initialScreenW;
            this.runtimeH = initialScreenH;
            // A square screen counts as portrait.
            boolean portrait = initialScreenH >= initialScreenW;
            // Starting panel width is 118dp in portrait and 160dp in landscape. At density 2.75 in
            // portrait that is round(324.5) = 325 px.
            this.bodyW = dp(windowContext, portrait ? 118 : 160);
            // An unmeasured view, with width or height 0, falls back to the screen size so the
            // aspect ratio stays defined.
            int captureW = captured.view.getWidth() > 0 ? captured.view.getWidth() : initialScreenW;
            int captureH = captured.view.getHeight() > 0 ? captured.view.getHeight() : initialScreenH;
            // Height-to-width ratio of the captured content, with the width floored at 1 to avoid
            // dividing by zero. For example, 1080x1920 gives 1.777…. It and borderPadding must be
            // set before bodyHeightForWidth is called below, because that method reads them.
            this.contentAspectRatio = (captureH) / (float) Math.max(1, captureW);
            this.borderPadding = dp(windowContext, 4);
            // Example with 1080x2400 content, bodyW 325 and padding 11: the inner width is 303,
            // the inner height is round(303 × 2.222) = 673, so bodyH = 695.
            this.bodyH = bodyHeightForWidth(windowContext, bodyW);
            this.minW = dp(windowContext, 92);
            // The upper limit is three quarters of the shorter screen side, but never below the
            // starting width. For 1080x2400 that is max(325, 810) = 810.
            this.maxW = Math.max(bodyW, Math.min(initialScreenW, initialScreenH) * 3 / 4);
            this.drawerW = dp(windowContext, 25);
            this.drawerH = dp(windowContext, 56);
            this.touchSlop = ViewConfiguration.get(windowContext).getScaledTouchSlop();
            // Snapshot mode is decided once, here, from the target type. buildWindow, open and
            // close all branch on it.
            this.snapshotMode = captured.type == GameViewCapture.TargetType.LAYA_SURFACE;
        }

        /**
         * Matches only the exact host instance, by reference.
         */
        @Override
        public boolean belongsTo(Activity activity) {
            return activityRef.get() == activity;
        }

        @Override
        public boolean isShowing() {
            return showing;
        }

        @Override
        public void open() {
            // The host must still be reachable. The exception reaches the controller, which then
            // closes this session.
            Activity activity = activityRef.get();
            if (activity == null) throw new IllegalStateException("activity missing");
            AiquSpeedDebug.d("FloatMiniWindowController.open session view=" + captured.className + " type=" + captured.type + " adapter=" + renderAdapter.name() + " snapshot=" + snapshotMode);
            // Views and layout params are built before the branch, because both modes add the same
            // root window.
            root = buildWindow(activity);
            params = buildLayoutParams(activity);
            // Snapshot mode leaves the captured view in its Activity, so none of the detach steps
            // below apply.
            if (snapshotMode) {
                openSnapshot(activity);
                return;
            }
            // Records whether the view has left its original parent, so a failure puts it back
            // only if it was actually taken out.
            boolean detached = false;
            try {
                // The adapter gets its hook before anything about the view changes.
                renderAdapter.beforeDetach(activity, captured);
                // Pauses web views before they leave the Activity; invokeViewLifecycle decides
                // when this does anything.
                invokeViewLifecycle(captured.view, true);
                // A view can have only one parent, so it must leave the Activity before the
                // container can take it.
                captured.parent.removeView(captured.view);
                detached = true;
                // Adds the view to the container at its original size and scales it to fit the
                // body.
                attachCapturedView();
                renderAdapter.afterAttach(activity, captured, root);
                // The session is marked showing only once the window has been added. If addView
                // throws, showing stays false.
                windowManager.addView(root, params);
                showing = true;
                // Sends the host task to the background with moveTaskToBack(true), while the
                // overlay window stays on screen.
                renderAdapter.beforeMoveTaskToBack(activity, captured);
                if (captured.type == GameViewCapture.TargetType.LAYA_SURFACE) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (showing) activity.moveTaskToBack(true);
                        }
                    }, 260L);
                } else {
                    activity.moveTaskToBack(true);
                }
            } catch (Throwable throwable) {
                AiquSpeedDebug.e("FloatMiniWindowController.session open failed", throwable);
                // Puts the view back so a failed open does not leave it out of its Activity. The
                // lifecycle gate then forgets this Activity before the exception is rethrown.
                if (detached) restoreCapturedView(true);
                MiniWindowLifecycleGate.deactivate(activity);
                throw throwable;
            }
            // Once the task has gone to the background, the screen size may differ from the values
            // read at open. Bounds are read again and the window is pulled fully on screen; this
            // is skipped if the session has closed or the window is tucked at an edge.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (showing && root != null && hiddenSide == HIDDEN_NONE) {
                        refreshRuntimeBounds("after_home");
                        settleInside();
                    }
                }
            }, 300L);
        }

        /**
         * Snapshot variant of open: the captured view stays where it is, and the body shows frames
         * copied from it.
         */
        private void openSnapshot(final Activity activity) {
            AiquSpeedDebug.d("FloatMiniWindowController.open laya snapshot session view=" + captured.className);
            // The source may differ from the host; the weak reference can already be cleared.
            Activity sourceActivity = snapshotSourceActivityRef.get();
            View sourceDecor = sourceActivity != null && sourceActivity.getWindow() != null ? sourceActivity.getWindow().getDecorView() : null;
            // The frame size prefers the source window's decor view, then the captured view, then
            // the screen, each used only if its size is positive. The bitmap is allocated at this
            // size.
            contentW = sourceDecor != null && sourceDecor.getWidth() > 0 ? sourceDecor.getWidth() : (captured.view.getWidth() > 0 ? captured.view.getWidth() : initialScreenW);
            contentH = sourceDecor != null && sourceDecor.getHeight() > 0 ? sourceDecor.getHeight() : (captured.view.getHeight() > 0 ? captured.view.getHeight() : initialScreenH);
            try {
                // The window is added and marked showing before the copy loop starts, because
                // every snapshot step checks showing.
                windowManager.addView(root, params);
                showing = true;
                // Activated only in this mode; every close path calls deactivate.
                MiniWindowLifecycleGate.activate(activity);
                startSnapshotLoop();
                // The task goes to the background 120 ms after the window appears, and only if the
                // window is still showing. A settle pass follows at 420 ms, after that move.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (showing) {
                            renderAdapter.beforeMoveTaskToBack(activity, captured);
                            activity.moveTaskToBack(true);
                        }
                    }
                }, 120L);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (showing && root != null && hiddenSide == HIDDEN_NONE) {
                            refreshRuntimeBounds("after_home");
                            settleInside();
                        }
                    }
                }, 420L);
            } catch (Throwable throwable) {
                AiquSpeedDebug.e("FloatMiniWindowController.open laya snapshot failed", throwable);
                // Undoes the gate activation before rethrowing. The controller's catch then closes
                // the session, which also stops the copy loop.
                MiniWindowLifecycleGate.deactivate(activity);
                throw throwable;
            }
        }

        /**
         * Closes in a fixed order. Timers stop and showing turns false first, so pending delayed
         * tasks and PixelCopy callbacks see showing=false and do nothing. The overlay is removed
         * next, and the view is restored last.
         */
        @Override
        public void close(boolean restore, boolean appForeground) {
            handler.removeCallbacks(hideControlsRunnable);
            showing = false;
            stopSnapshotLoop();
            if (root != null) {
                try {
                    // removeViewImmediate detaches synchronously, so the view is free of the
                    // overlay before restoreCapturedView reparents it. A failure to remove is only
                    // logged, so the restore still runs.
                    windowManager.removeViewImmediate(root);
                } catch (Throwable throwable) {
                    AiquSpeedDebug.e("FloatMiniWindowController.removeView failed", throwable);
                }
            }
            // Snapshot mode never moved the view, so there is nothing to reinsert. restore=false
            // skips this step in both modes.
            if (restore && !snapshotMode) restoreCapturedView(appForeground);
            // Runs even when the host has been collected, in which case null is passed.
            MiniWindowLifecycleGate.deactivate(activityRef.get());
        }

        /**
         * The adapter also receives the captured view, which in reparent mode now sits in the
         * overlay rather than in the paused Activity.
         */
        @Override
        public void onHostActivityPaused(Activity activity) {
            renderAdapter.onHostActivityPaused(activity, captured);
        }

        /**
         * Forwarded under the same conditions as the pause callback.
         */
        @Override
        public void onHostActivityStopped(Activity activity) {
            renderAdapter.onHostActivityStopped(activity, captured);
        }

        /**
         * Builds the overlay tree as a horizontal row: left drawer, body, right drawer. Children
         * of the body stack in the order they are added. The transparent touch layer therefore
         * sits above the content and takes every drag and pinch, and the controls sit above it so
         * their buttons still receive taps.
         */
        private LinearLayout buildWindow(Activity activity) {
            Context context = windowContext;
            LinearLayout window = new LinearLayout(context);
            window.setOrientation(LinearLayout.HORIZONTAL);
            window.setGravity(Gravity.CENTER);
            // Drawer images are looked up by resource name through AiquRes using the Activity,
            // while the views themselves use the overlay context.
            leftDrawer = drawer(context, activity, "aiqu_float_window_drawer_left");
            rightDrawer = drawer(context, activity, "aiqu_float_window_drawer_right");
            body = new FrameLayout(context);
            // A dark rounded panel. Its borderPadding stays visible around the content as a frame.
            body.setBackground(round(Color.rgb(47, 49, 49), dp(context, 12)));
            body.setPadding(borderPadding, borderPadding, borderPadding, borderPadding);
            // Snapshot mode shows copied bitmaps in an ImageView, fitted and centered on black.
            // Reparent mode holds the real view in a GameViewContainer.
            if (snapshotMode) {
                snapshotView = new ImageView(context);
                snapshotView.setBackgroundColor(Color.BLACK);
                snapshotView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                body.addView(snapshotView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                container = new GameViewContainer(context);
                body.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // touchLayer is assigned here even though its field is declared further down.
            // installTouch hooks drag, pinch and tap on it.
            touchLayer = new View(context);
            touchLayer.setBackgroundColor(Color.TRANSPARENT);
            touchLayer.setClickable(true);
            installTouch(activity, touchLayer);
            body.addView(touchLayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            controls = buildControls(activity);
            body.addView(controls, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            window.addView(leftDrawer, new LinearLayout.LayoutParams(drawerW, drawerH));
            window.addView(body, new LinearLayout.LayoutParams(bodyW, bodyH));
            window.addView(rightDrawer, new LinearLayout.LayoutParams(drawerW, drawerH));
            // The drawers start gone. They appear only while the window is tucked at an edge, and
            // hideToEdge and expandFromEdge switch them.
            leftDrawer.setVisibility(View.GONE);
            rightDrawer.setVisibility(View.GONE);
            return window;
        }

        /**
         * Edge tab shown while the body is tucked off screen; tapping it brings the window back.
         */
        private ImageView drawer(Context context, Activity activity, String name) {
            ImageView image = new ImageView(context);
            image.setImageResource(AiquRes.drawable(activity, name));
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expandFromEdge();
                }
            });
            return image;
        }

        /**
         * Overlay buttons, hidden until a tap or a pinch. Close ends the session through the
         * controller, and expand returns to the full app.
         */
        private FrameLayout buildControls(Activity activity) {
            Context context = windowContext;
            FrameLayout layer = new FrameLayout(context);
            layer.setVisibility(View.GONE);
            ImageView close = new ImageView(context);
            close.setImageResource(AiquRes.drawable(activity, "aiqu_float_window_close"));
            close.setScaleType(ImageView.ScaleType.FIT_CENTER);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through the synchronized controller, so the session field is cleared
                    // together with the window.
                    FloatMiniWindowController.get().close();
                }
            });
            // A 24dp close button, set 2dp inside the top-end corner.
            FrameLayout.LayoutParams closeLp = new FrameLayout.LayoutParams(dp(context, 24), dp(context, 24), Gravity.TOP | Gravity.END);
            closeLp.rightMargin = dp(context, 2);
            closeLp.topMargin = dp(context, 2);
            layer.addView(close, closeLp);
            ImageView expand = new ImageView(context);
            expand.setImageResource(AiquRes.drawable(activity, "aiqu_float_window_expand"));
            expand.setScaleType(ImageView.ScaleType.FIT_CENTER);
            expand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    restoreAndBringToFront();
                }
            });
            // A 36dp expand button in the middle of the body.
            layer.addView(expand, new FrameLayout.LayoutParams(dp(context, 36), dp(context, 36), Gravity.CENTER));
            return layer;
        }

        /**
         * Routes every touch on the layer. The scale detector always sees the event first. Any
         * event with more than one pointer shows the controls and never counts as a drag.
         * Single-finger down, move and up implement the drag with a touch-slop threshold.
         */
        private void installTouch(final Activity activity, View target) {
            // Each onScale step multiplies the panel width by the reported factor, so a pinch
            // resizes continuously.
            scaleDetector = new ScaleGestureDetector(activity, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    resize(detector.getScaleFactor());
                    return true;
                }
            });
            target.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    scaleDetector.onTouchEvent(event);
                    if (event.getPointerCount() > 1) {
                        showControls();
                        return true;
                    }
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            // Touching a tucked window only brings it back; dragging starts with
                            // the next touch.
                            if (hiddenSide != HIDDEN_NONE) {
                                expandFromEdge();
                                return true;
                            }
                            // Bounds are refreshed at the start of each gesture, so clamping
                            // during the drag uses the current screen size.
                            refreshRuntimeBounds("touch_down");
                            downRawX = event.getRawX();
                            downRawY = event.getRawY();
                            // The window position at touch-down is the origin for the whole drag.
                            startX = params.x;
                            startY = params.y;
                            moved = false;
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            // The offset is measured from the down point rather than from the
                            // previous move, so rounding errors do not add up.
                            int dx = Math.round(event.getRawX() - downRawX);
                            int dy = Math.round(event.getRawY() - downRawY);
                            // A move applies only while the offset from touch-down exceeds the
                            // slop on either axis. moved stays true once set, so a drag that ends
                            // near its start still snaps instead of opening the controls.
                            if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                                moved = true;
                                moveTo(startX + dx, startY + dy);
                            }
                            return true;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // A drag ends by snapping to an edge or back inside the screen; a tap
                            // shows the controls.
                            if (moved) snapIfNeeded();
                            else showControls();
                            return true;
                        default:
                            return true;
                    }
                }
            });
        }

        private WindowManager.LayoutParams buildLayoutParams(Activity activity) {
            Context context = windowContext;
            // Overlay windows must use TYPE_APPLICATION_OVERLAY from API 26; older releases use
            // TYPE_PHONE.
            int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
            // Not focusable, so key input stays with whatever is in front. Not touch-modal, so
            // touches outside the window reach the screen beneath. No layout limits, so the window
            // can sit partly off screen when dragged or tucked at an edge.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(bodyW, bodyH, type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSLUCENT);
            // With TOP|START gravity, params.x and params.y are pixel offsets from the top-left of
            // the screen. The window starts at (92dp, 280dp).
            lp.gravity = Gravity.TOP | Gravity.START;
            lp.x = dp(context, 92);
            lp.y = dp(context, 280);
            return lp;
        }

        /**
         * Reparent-mode attach. The view keeps its own pixel size, so its content lays out as
         * before, and only how it is drawn is scaled down.
         */
        private void attachCapturedView() {
            View view = captured.view;
            contentW = view.getWidth() > 0 ? view.getWidth() : initialScreenW;
            contentH = view.getHeight() > 0 ? view.getHeight() : initialScreenH;
            // With the pivot at the top-left, scaling shrinks the view toward the origin, and the
            // translation in updateContentScale does all the centering.
            view.setPivotX(0);
            view.setPivotY(0);
            container.addView(view, new FrameLayout.LayoutParams(contentW, contentH, Gravity.TOP | Gravity.START));
            updateContentScale();
        }

        /**
         * Transparent layer that receives drags and pinches; it is created in buildWindow.
         */
        private View touchLayer;

        /**
         * Starts the copy cycle. It sets up one bitmap, a background thread for PixelCopy
         * callbacks, and a runnable that copies one frame and schedules the next.
         */
        private void startSnapshotLoop() {
            // PixelCopy needs API 26. Below that the body stays an empty black panel.
            if (Build.VERSION.SDK_INT < 26) {
                AiquSpeedDebug.e("FloatMiniWindowController.snapshot unsupported api=" + Build.VERSION.SDK_INT);
                return;
            }
            // Floored at 1 px, because Bitmap.createBitmap rejects zero sizes.
            int width = Math.max(1, contentW);
            int height = Math.max(1, contentH);
            try {
                snapshotBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // PixelCopy delivers its result on this thread's looper, which keeps the main
                // thread free while frames are read.
                snapshotThread = new HandlerThread("aiqu-laya-snapshot");
                snapshotThread.start();
                snapshotHandler = new Handler(snapshotThread.getLooper());
                snapshotRunnable = new Runnable() {
                    @Override
                    public void run() {
                        copySnapshotFrame();
                    }
                };
                // When frames will come from the source window rather than a SurfaceView, the
                // decor is drawn once right away so the panel is not blank before the first copy
                // completes.
                if (!shouldCopyRenderSurface(snapshotSourceActivityRef.get())) drawSnapshotFromDecor();
                // The first copy runs on the main handler; scheduleNextSnapshot chains the later
                // ones.
                handler.post(snapshotRunnable);
            } catch (Throwable throwable) {
                AiquSpeedDebug.e("FloatMiniWindowController.snapshot start failed", throwable);
                // Releases whatever was created before the failure, leaving the window up without
                // frames.
                stopSnapshotLoop();
            }
        }

        private void copySnapshotFrame() {
            // One tick of the loop. It returns early once the session has stopped or the bitmap is
            // gone, and since no next tick is scheduled then, the chain ends.
            if (!showing || snapshotBitmap == null || snapshotHandler == null || snapshotView == null) return;
            Activity sourceActivity = snapshotSourceActivityRef.get();
            // The SurfaceView itself is copied only when the host is also the source. Otherwise
            // the source Activity's whole window is copied.
            if (shouldCopyRenderSurface(sourceActivity)) {
                copySnapshotFromSurface((SurfaceView) captured.view);
                return;
            }
            copySnapshotFromWindow(sourceActivity);
        }

        private boolean shouldCopyRenderSurface(Activity sourceActivity) {
            return captured.view instanceof SurfaceView && sourceActivity == activityRef.get();
        }

        private void copySnapshotFromSurface(final SurfaceView surfaceView) {
            if (!showing || snapshotBitmap == null || snapshotHandler == null || snapshotView == null || surfaceView == null) return;
            // A surface with no size cannot be copied yet, so the tick is retried after the usual
            // delay.
            if (surfaceView.getWidth() <= 0 || surfaceView.getHeight() <= 0) {
                AiquSpeedDebug.d("FloatMiniWindowController.snapshot surface not ready size=" + surfaceView.getWidth() + "x" + surfaceView.getHeight());
                scheduleNextSnapshot();
                return;
            }
            try {
                // The asynchronous copy fills snapshotBitmap and reports back on the snapshot
                // thread.
                PixelCopy.request(surfaceView, snapshotBitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                    @Override
                    public void onPixelCopyFinished(int copyResult) {
                        // Results that arrive after close are dropped. Showing the bitmap is
                        // posted to the main handler so the ImageView is only updated from there.
                        if (copyResult == PixelCopy.SUCCESS && showing && snapshotView != null) {
                            snapshotFrameReady = true;
                            if (!snapshotSurfaceSuccessLogged) {
                                snapshotSurfaceSuccessLogged = true;
                                AiquSpeedDebug.d("FloatMiniWindowController.snapshot surface success view=" + captured.className
                                        + " size=" + surfaceView.getWidth() + "x" + surfaceView.getHeight());
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() { applySnapshotBitmap(); }
                            });
                        } else if (copyResult != PixelCopy.SUCCESS) {
                            AiquSpeedDebug.d("FloatMiniWindowController.snapshot surface result=" + copyResult);
                        }
                        // Every outcome, success or error, schedules the next tick, so the loop
                        // keeps running until close.
                        scheduleNextSnapshot();
                    }
                }, snapshotHandler);
            } catch (Throwable throwable) {
                AiquSpeedDebug.e("FloatMiniWindowController.snapshot surface copy failed", throwable);
                scheduleNextSnapshot();
            }
        }

        private void copySnapshotFromWindow(final Activity sourceActivity) {
            // A source that is gone, finishing or destroyed is not copied. The loop keeps ticking
            // and leaves the current image in place.
            if (!isUsable(sourceActivity) || sourceActivity.getWindow() == null) {
                AiquSpeedDebug.d("FloatMiniWindowController.snapshot source window missing");
                scheduleNextSnapshot();
                return;
            }
            try {
                // Copies the source Activity's whole window into the bitmap.
                PixelCopy.request(sourceActivity.getWindow(), snapshotBitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                    @Override
                    public void onPixelCopyFinished(int copyResult) {
                        if (copyResult == PixelCopy.SUCCESS && showing && snapshotView != null) {
                            snapshotFrameReady = true;
                            if (!snapshotWindowSuccessLogged) {
                                snapshotWindowSuccessLogged = true;
                                AiquSpeedDebug.d("FloatMiniWindowController.snapshot window success source=" + sourceActivity.getClass().getName());
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() { applySnapshotBitmap(); }
                            });
                        } else if (copyResult != PixelCopy.SUCCESS) {
                            AiquSpeedDebug.d("FloatMiniWindowController.snapshot copy result=" + copyResult);
                            // A failed copy falls back to drawing the decor, but only until a real
                            // frame has been shown.
                            drawDecorFallbackIfNeeded();
                        }
                        scheduleNextSnapshot();
                    }
                }, snapshotHandler);
            } catch (Throwable throwable) {
                // An IllegalArgumentException whose message mentions a backing surface is logged
                // only once, since it can repeat on every tick. Other errors are logged each time.
                if (throwable instanceof IllegalArgumentException
                        && String.valueOf(throwable.getMessage()).contains("backing surface")) {
                    if (!snapshotWindowSurfaceMissingLogged) {
                        snapshotWindowSurfaceMissingLogged = true;
                        AiquSpeedDebug.d("FloatMiniWindowController.snapshot window surface missing, keep last frame");
                    }
                } else {
                    AiquSpeedDebug.e("FloatMiniWindowController.snapshot copy failed", throwable);
                }
                // In either case the loop continues after the usual delay.
                drawDecorFallbackIfNeeded();
                scheduleNextSnapshot();
            }
        }

        private void drawDecorFallbackIfNeeded() {
            // After the first successful copy, the last frame is kept rather than replaced by a
            // decor drawing.
            if (snapshotFrameReady) return;
            // Posted to the main handler, because this runs on the snapshot thread and the decor
            // is drawn on the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() { drawSnapshotFromDecor(); }
            });
        }

        private void applySnapshotBitmap() {
            // invalidate asks for a redraw, because the same bitmap object is set each time with
            // new pixels.
            if (showing && snapshotView != null && snapshotBitmap != null) {
                snapshotView.setImageBitmap(snapshotBitmap);
                snapshotView.invalidate();
            }
        }

        /**
         * Software fallback: draws the source window's view tree directly into the bitmap.
         */
        private void drawSnapshotFromDecor() {
            Activity sourceActivity = snapshotSourceActivityRef.get();
            if (!showing || snapshotBitmap == null || snapshotView == null || !isUsable(sourceActivity) || sourceActivity.getWindow() == null) return;
            View decor = sourceActivity.getWindow().getDecorView();
            // An unmeasured decor would give a zero divisor in the scale below.
            if (decor == null || decor.getWidth() <= 0 || decor.getHeight() <= 0) return;
            try {
                Canvas canvas = new Canvas(snapshotBitmap);
                // The black fill comes first, so any area the decor does not paint shows as black.
                canvas.drawColor(Color.BLACK);
                // The canvas is scaled so the whole decor fits the bitmap. For example, a 540x1200
                // decor drawn into a 1080x2400 bitmap gets a scale of 2 on both axes.
                float scaleX = snapshotBitmap.getWidth() / (float) decor.getWidth();
                float scaleY = snapshotBitmap.getHeight() / (float) decor.getHeight();
                canvas.scale(scaleX, scaleY);
                decor.draw(canvas);
                snapshotView.setImageBitmap(snapshotBitmap);
                snapshotView.invalidate();
                AiquSpeedDebug.d("FloatMiniWindowController.snapshot decor drawn source=" + sourceActivity.getClass().getName()
                        + " size=" + decor.getWidth() + "x" + decor.getHeight());
            } catch (Throwable throwable) {
                AiquSpeedDebug.e("FloatMiniWindowController.snapshot decor draw failed", throwable);
            }
        }

        /**
         * Ticks are 250 ms apart, counted from when a copy finishes or is skipped, not from when
         * it starts.
         */
        private void scheduleNextSnapshot() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Clearing snapshotRunnable in stopSnapshotLoop, or showing in close, ends the
                    // chain at the next tick.
                    if (showing && snapshotRunnable != null) snapshotRunnable.run();
                }
            }, 250L);
        }

        /**
         * Tears down in order: it stops new ticks, unhooks the bitmap from the view, ends the
         * callback thread and frees the bitmap. It can run more than once, because every step
         * checks for null.
         */
        private void stopSnapshotLoop() {
            snapshotRunnable = null;
            if (snapshotView != null) snapshotView.setImageBitmap(null);
            if (snapshotThread != null) {
                try {
                    // quitSafely, available from API 18, lets messages that are already due run
                    // before the thread ends; older releases quit at once.
                    if (Build.VERSION.SDK_INT >= 18) snapshotThread.quitSafely();
                    else snapshotThread.quit();
                } catch (Throwable ignored) {
                }
            }
            if (snapshotBitmap != null) {
                try {
                    // recycle frees the pixel memory now rather than when the garbage collector
                    // runs. The reference is dropped right after.
                    snapshotBitmap.recycle();
                } catch (Throwable ignored) {
                }
            }
            snapshotBitmap = null;
            snapshotThread = null;
            snapshotHandler = null;
        }

        /**
         * Fits the unscaled content inside the body, minus its border, with one uniform factor and
         * centers it. Example: 1080x2400 content in a 325x695 body with padding 11 leaves 303x673.
         * The scale is min(0.2806, 0.2804) = 0.2804, the x offset is about (303 − 302.85)/2 ≈
         * 0.08, and the y offset is 0.
         */
        private void updateContentScale() {
            if (captured.view == null || contentW <= 0 || contentH <= 0) return;
            int availableW = Math.max(1, bodyW - borderPadding * 2);
            int availableH = Math.max(1, bodyH - borderPadding * 2);
            float scale = Math.min(availableW / (float) contentW, availableH / (float) contentH);
            captured.view.setScaleX(scale);
            captured.view.setScaleY(scale);
            // Translations are floored at 0, so content is only ever shifted right or down.
            captured.view.setTranslationX(Math.max(0f, (availableW - contentW * scale) / 2f));
            captured.view.setTranslationY(Math.max(0f, (availableH - contentH * scale) / 2f));
        }

        /**
         * One pinch step. The width is multiplied by the factor and clamped to [minW, maxW], and
         * the height follows the aspect rule. Example: bodyW 325 and factor 1.1 give round(357.5)
         * = 358. Ignored while tucked at an edge or for a factor that is not positive.
         */
        private void resize(float factor) {
            if (hiddenSide != HIDDEN_NONE || factor <= 0f) return;
            int next = Math.round(bodyW * factor);
            next = Math.max(minW, Math.min(maxW, next));
            bodyW = next;
            bodyH = bodyHeightForWidth(body.getContext(), bodyW);
            ViewGroup.LayoutParams lp = body.getLayoutParams();
            lp.width = bodyW;
            lp.height = bodyH;
            body.setLayoutParams(lp);
            // The window size and the body size are updated together. moveTo then applies them and
            // clamps the position again for the new size.
            params.width = bodyW;
            params.height = bodyH;
            updateContentScale();
            moveTo(params.x, params.y);
        }

        /**
         * Height for a given panel width: the inner width times the content's height/width ratio,
         * plus the border on both sides, never below 72dp.
         */
        private int bodyHeightForWidth(Context context, int width) {
            int availableW = Math.max(1, width - borderPadding * 2);
            int availableH = Math.round(availableW * contentAspectRatio);
            return Math.max(dp(context, 72), availableH + borderPadding * 2);
        }

        private void moveTo(int x, int y) {
            // Does nothing before the window exists.
            if (params == null || root == null) return;
            refreshRuntimeBounds("move");
            // x may range from −bodyW to the screen width, so the body can be dragged almost
            // entirely off either side, and snapIfNeeded then decides whether to tuck it. With a
            // 1080 px screen and a 325 px body, the range is −325 to 1080.
            params.x = Math.max(-bodyW, Math.min(x, runtimeW));
            // y keeps the whole window vertically on screen. A window taller than the screen is
            // pinned at 0.
            params.y = Math.max(0, Math.min(y, Math.max(0, runtimeH - params.height)));
            windowManager.updateViewLayout(root, params);
        }

        private void snapIfNeeded() {
            refreshRuntimeBounds("snap");
            // On release after a drag, the body is tucked left if at least half of it is off the
            // left edge and tucked right if at least half is off the right; otherwise it is pulled
            // fully on screen. With a 1080 px screen and a 325 px body, integer half 162, the
            // limits are x ≤ −162 and x ≥ 918.
            if (params.x <= -bodyW / 2) hideToEdge(HIDDEN_LEFT);
            else if (params.x >= runtimeW - bodyW / 2) hideToEdge(HIDDEN_RIGHT);
            else settleInside();
        }

        private void hideToEdge(int side) {
            refreshRuntimeBounds("hide_edge");
            hiddenSide = side;
            body.setVisibility(View.VISIBLE);
            // The drawer on the screen side of the body is shown: tucked left shows the right
            // drawer, and tucked right shows the left one.
            leftDrawer.setVisibility(side == HIDDEN_RIGHT ? View.VISIBLE : View.GONE);
            rightDrawer.setVisibility(side == HIDDEN_LEFT ? View.VISIBLE : View.GONE);
            // The window widens by one drawer to hold the body and its tab. Tucked left puts x at
            // −bodyW, so only the tab, from 0 to drawerW, is on screen. Tucked right puts x at
            // screenW − drawerW, so the left tab is on screen and the body lies beyond the right
            // edge.
            params.width = bodyW + drawerW;
            params.height = bodyH;
            params.x = side == HIDDEN_LEFT ? -bodyW : Math.max(0, runtimeW - drawerW);
            params.y = Math.max(0, Math.min(params.y, Math.max(0, runtimeH - bodyH)));
            windowManager.updateViewLayout(root, params);
            // The controls are hidden so no buttons remain visible on a body that is off screen.
            hideControls();
        }

        private void expandFromEdge() {
            if (hiddenSide == HIDDEN_NONE) return;
            refreshRuntimeBounds("expand_edge");
            // The side is read before it is cleared, so the window reopens against the edge it was
            // tucked at.
            int side = hiddenSide;
            hiddenSide = HIDDEN_NONE;
            leftDrawer.setVisibility(View.GONE);
            rightDrawer.setVisibility(View.GONE);
            body.setVisibility(View.VISIBLE);
            params.width = bodyW;
            params.height = bodyH;
            // The left side returns to x = 0, and the right side to x = screenW − bodyW, floored
            // at 0.
            params.x = side == HIDDEN_LEFT ? 0 : Math.max(0, runtimeW - bodyW);
            params.y = Math.max(0, Math.min(params.y, Math.max(0, runtimeH - bodyH)));
            windowManager.updateViewLayout(root, params);
            // Controls are shown right away, so expand and close are reachable on the restored
            // window.
            showControls();
        }

        /**
         * Pulls the window fully on screen at its normal size. A body wider or taller than the
         * screen is pinned to the top-left.
         */
        private void settleInside() {
            refreshRuntimeBounds("settle");
            params.width = bodyW;
            params.height = bodyH;
            params.x = Math.max(0, Math.min(params.x, Math.max(0, runtimeW - bodyW)));
            params.y = Math.max(0, Math.min(params.y, Math.max(0, runtimeH - bodyH)));
            windowManager.updateViewLayout(root, params);
        }

        /**
         * Reads the screen size again into runtimeW and runtimeH, trying sources in order until
         * one gives a positive size: the default display through DisplayManager, the
         * WindowManager's default display, the maximum window metrics on API 30 and later, then
         * the host's resource metrics. If all of them fail, the previous values stay. Each source
         * is logged with the reason for tracing.
         */
        private void refreshRuntimeBounds(String reason) {
            Activity activity = activityRef.get();
            Context context = windowContext != null ? windowContext : (activity == null ? null : activity.getApplicationContext());
            int width = 0;
            int height = 0;
            String source = "none";
            DisplayMetrics displayMetrics = null;
            Display display = null;
            if (context != null) {
                try {
                    DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
                    display = displayManager == null ? null : displayManager.getDisplay(Display.DEFAULT_DISPLAY);
                    if (display != null) {
                        displayMetrics = new DisplayMetrics();
                        // Real metrics include system decoration areas; getRealMetrics needs API
                        // 17.
                        if (Build.VERSION.SDK_INT >= 17) {
                            display.getRealMetrics(displayMetrics);
                            source = "display_manager_real_metrics";
                        } else {
                            display.getMetrics(displayMetrics);
                            source = "display_manager_metrics";
                        }
                        width = displayMetrics.widthPixels;
                        height = displayMetrics.heightPixels;
                    }
                } catch (Throwable throwable) {
                    AiquSpeedDebug.e("FloatMiniWindowController.displayManagerMetrics failed", throwable);
                }
            }
            DisplayMetrics windowDisplayMetrics = null;
            if (width <= 0 || height <= 0) {
                try {
                    windowDisplayMetrics = new DisplayMetrics();
                    if (Build.VERSION.SDK_INT >= 17) {
                        windowManager.getDefaultDisplay().getRealMetrics(windowDisplayMetrics);
                        source = "window_default_real_metrics";
                    } else {
                        windowManager.getDefaultDisplay().getMetrics(windowDisplayMetrics);
                        source = "window_default_metrics";
                    }
                    width = windowDisplayMetrics.widthPixels;
                    height = windowDisplayMetrics.heightPixels;
                } catch (Throwable throwable) {
                    AiquSpeedDebug.e("FloatMiniWindowController.windowDefaultMetrics failed", throwable);
                }
            }
            Rect bounds = null;
            if (Build.VERSION.SDK_INT >= 30) {
                try {
                    // Read on API 30 and later for the log even when an earlier source succeeded;
                    // it is used for the size only when the size is still missing.
                    bounds = windowManager.getMaximumWindowMetrics().getBounds();
                    if ((width <= 0 || height <= 0) && bounds.width() > 0 && bounds.height() > 0) {
                        width = bounds.width();
                        height = bounds.height();
                        source = "maximum_window_metrics_fallback";
                    }
                } catch (Throwable throwable) {
                    AiquSpeedDebug.e("FloatMiniWindowController.maximumWindowMetrics failed", throwable);
                }
            }
            // The visible frame is read only for the log line and never affects clamping.
            Rect visibleFrame = new Rect();
            if (root != null && root.isAttachedToWindow()) {
                try {
                    root.getWindowVisibleDisplayFrame(visibleFrame);
                } catch (Throwable throwable) {
                    AiquSpeedDebug.e("FloatMiniWindowController.visibleFrame failed", throwable);
                }
            }
            if (width <= 0 || height <= 0) {
                if (activity != null) {
                    DisplayMetrics fallback = activity.getResources().getDisplayMetrics();
                    width = fallback.widthPixels;
                    height = fallback.heightPixels;
                    source = "activity_resources_fallback";
                }
            }
            // A result that is zero or negative leaves the old runtime size, so clamping never
            // uses an empty screen.
            if (width > 0 && height > 0) {
                runtimeW = width;
                runtimeH = height;
            }
            AiquSpeedDebug.d("FloatMiniWindowController.bounds reason=" + reason
                    + " source=" + source
                    + " runtime=" + runtimeW + "x" + runtimeH
                    + " initial=" + initialScreenW + "x" + initialScreenH
                    + " display=" + metricsToString(displayMetrics)
                    + " windowDisplay=" + metricsToString(windowDisplayMetrics)
                    + " windowMetrics=" + rectToString(bounds)
                    + " visibleFrame=" + visibleFrame.toShortString()
                    + " activityMetrics=" + metricsToString(activity == null ? null : activity.getResources().getDisplayMetrics())
                    + " params=" + (params == null ? "null" : params.x + "," + params.y)
                    + " body=" + bodyW + "x" + bodyH);
        }

        private String metricsToString(DisplayMetrics metrics) {
            return metrics == null ? "null" : metrics.widthPixels + "x" + metrics.heightPixels;
        }

        private String rectToString(Rect rect) {
            return rect == null ? "null" : rect.toShortString();
        }

        private void toggleControls() {
            if (controls.getVisibility() == View.VISIBLE) hideControls();
            else showControls();
        }

        /**
         * Shows the buttons and restarts the 3-second auto-hide timer, so repeated taps keep them
         * up.
         */
        private void showControls() {
            if (controls == null) return;
            controls.setVisibility(View.VISIBLE);
            handler.removeCallbacks(hideControlsRunnable);
            handler.postDelayed(hideControlsRunnable, 3000L);
        }

        /**
         * A single runnable instance, so that showControls and close can cancel a pending hide
         * with removeCallbacks.
         */
        private final Runnable hideControlsRunnable = new Runnable() {
            @Override
            public void run() {
                hideControls();
            }
        };

        private void hideControls() {
            if (controls != null) controls.setVisibility(View.GONE);
        }

        /**
         * Expand button. It brings the app's task to the front, then closes the window with
         * appForeground=true. In snapshot mode the source view's transforms are reset before the
         * switch and again 120, 360 and 900 ms after it. resize scales the captured view in both
         * modes, and snapshot mode never runs restoreCapturedView.
         */
        private void restoreAndBringToFront() {
            Activity activity = activityRef.get();
            // With the host gone there is nothing to bring back, so the window simply closes.
            if (activity == null) {
                FloatMiniWindowController.get().close();
                return;
            }
            if (snapshotMode) restoreSourceWindowState(activity);
            bringTaskToFront(activity);
            // Goes through the controller, so the session field is cleared; in reparent mode this
            // also restores the view.
            FloatMiniWindowController.get().closeToForeground();
            if (snapshotMode) postRestoreSourceWindowState(activity);
        }

        private void restoreSourceWindowState(Activity activity) {
            if (activity == null) return;
            try {
                View view = captured.view;
                view.setPivotX(captured.originalPivotX);
                view.setPivotY(captured.originalPivotY);
                view.setScaleX(captured.originalScaleX);
                view.setScaleY(captured.originalScaleY);
                view.setTranslationX(captured.originalTranslationX);
                view.setTranslationY(captured.originalTranslationY);
                // Layout and a redraw are requested on the view, its parent and the decor, so the
                // reset transforms take effect.
                view.requestLayout();
                view.invalidate();
                view.postInvalidate();
                if (captured.parent != null) {
                    captured.parent.requestLayout();
                    captured.parent.invalidate();
                    captured.parent.postInvalidate();
                }
                if (activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
                    View decor = activity.getWindow().getDecorView();
                    decor.requestLayout();
                    decor.invalidate();
                    decor.postInvalidate();
                }
                AiquSpeedDebug.d("FloatMiniWindowController.restoreSourceWindowState view=" + captured.className
                        + " scale=" + captured.originalScaleX + "," + captured.originalScaleY
                        + " translation=" + captured.originalTranslationX + "," + captured.originalTranslationY);
            } catch (Throwable throwable) {
                AiquSpeedDebug.e("FloatMiniWindowController.restoreSourceWindowState failed", throwable);
            }
        }

        /**
         * These passes do not check the session, so they still run after the window has been
         * closed.
         */
        private void postRestoreSourceWindowState(final Activity activity) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() { restoreSourceWindowState(activity); }
            }, 120L);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() { restoreSourceWindowState(activity); }
            }, 360L);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() { restoreSourceWindowState(activity); }
            }, 900L);
        }

        /**
         * Three fallbacks, each tried only if the one before failed: move the existing task
         * through ActivityManager, start the host's own class with reorder flags, then start the
         * package's launch intent.
         */
        private void bringTaskToFront(Activity activity) {
            if (tryMoveTaskToFront(activity)) return;
            if (tryStartActivity(activity, new Intent(activity, activity.getClass()))) return;
            try {
                Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                tryStartActivity(activity, launch);
            } catch (Throwable throwable) {
                AiquSpeedDebug.e("FloatMiniWindowController.bringToFront failed", throwable);
            }
        }

        private boolean tryMoveTaskToFront(Activity activity) {
            // getAppTasks needs API 21.
            if (Build.VERSION.SDK_INT < 21) return false;
            try {
                ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                if (manager == null) return false;
                List<ActivityManager.AppTask> tasks = manager.getAppTasks();
                if (tasks == null || tasks.isEmpty()) return false;
                for (ActivityManager.AppTask task : tasks) {
                    try {
                        ActivityManager.RecentTaskInfo info = task.getTaskInfo();
                        // Prefers the task that holds the host Activity.
                        if (info != null && info.id == activity.getTaskId()) {
                            task.moveToFront();
                            return true;
                        }
                    } catch (Throwable ignored) {
                    }
                }
                // If no task id matches, the app's first listed task is moved to the front
                // instead.
                tasks.get(0).moveToFront();
                return true;
            } catch (Throwable throwable) {
                AiquSpeedDebug.e("FloatMiniWindowController.moveTaskToFront failed", throwable);
                return false;
            }
        }

        private boolean tryStartActivity(Activity activity, Intent intent) {
            // getLaunchIntentForPackage can return null, which counts as a failure here.
            if (intent == null) return false;
            try {
                // NEW_TASK allows the start outside an existing task. REORDER_TO_FRONT brings an
                // existing instance of the Activity forward instead of stacking a new one.
                // SINGLE_TOP avoids a duplicate when that Activity is already on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(intent);
                return true;
            } catch (Throwable throwable) {
                AiquSpeedDebug.e("FloatMiniWindowController.startActivity failed", throwable);
                return false;
            }
        }

        /**
         * Reverses the reparent. The adapter is told first, then the view leaves the mini
         * container, gets back its original pivot, scale and translation, and is reinserted into
         * its original parent with its original layout params. Any failure after the removal is
         * only logged.
         */
        private void restoreCapturedView(boolean appForeground) {
            View view = captured.view;
            Activity activity = activityRef.get();
            renderAdapter.beforeRestore(activity, captured);
            // Removes the view from whatever parent it has now, normally the container.
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            try {
                view.setPivotX(captured.originalPivotX);
                view.setPivotY(captured.originalPivotY);
                view.setScaleX(captured.originalScaleX);
                view.setScaleY(captured.originalScaleY);
                view.setTranslationX(captured.originalTranslationX);
                view.setTranslationY(captured.originalTranslationY);
                // The saved index is clamped to the parent's current child count. For example,
                // index 3 with 2 children left inserts at 2, which is the end.
                int index = Math.max(0, Math.min(captured.index, captured.parent.getChildCount()));
                captured.parent.addView(view, index, captured.layoutParams);
                captured.parent.requestLayout();
                captured.parent.invalidate();
                captured.parent.postInvalidate();
                if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
                    View decor = activity.getWindow().getDecorView();
                    decor.requestLayout();
                    decor.invalidate();
                    decor.postInvalidate();
                }
                // Web views are resumed only once they are back in the Activity, mirroring the
                // pause done at open.
                invokeViewLifecycle(view, false);
                // appForeground tells the adapter whether the app is coming back to the front
                // (expand or host resume) or the window is closing while the app stays in the
                // background.
                renderAdapter.afterRestore(activity, captured, appForeground);
            } catch (Throwable throwable) {
                AiquSpeedDebug.e("FloatMiniWindowController.restore target failed", throwable);
            }
        }

        private void invokeViewLifecycle(View view, boolean mini) {
            // Runs only when the chosen adapter is the no-op adapter itself, compared by identity.
            if (renderAdapter != NoopMiniWindowRenderAdapter.INSTANCE) return;
            // Platform WebViews get onPause and pauseTimers when going mini, and onResume and
            // resumeTimers when coming back. The timer calls apply to every WebView in the
            // process.
            if (view instanceof WebView) {
                if (mini) {
                    invokeNoArg(view, "onPause");
                    invokeNoArg(view, "pauseTimers");
                } else {
                    invokeNoArg(view, "onResume");
                    invokeNoArg(view, "resumeTimers");
                }
                return;
            }
            String className = view.getClass().getName();
            // Another WebView class, matched by its exact class name, gets the same calls through
            // reflection, since its type is not referenced here.
            if ("com.tencent.smtt.sdk.WebView".equals(className)) {
                invokeNoArg(view, mini ? "onPause" : "onResume");
                invokeNoArg(view, mini ? "pauseTimers" : "resumeTimers");
            }
        }

        /**
         * Calls a public no-argument method by name. A missing method, or any error the call
         * throws, is ignored.
         */
        private void invokeNoArg(Object target, String methodName) {
            try {
                Method method = target.getClass().getMethod(methodName);
                method.invoke(target);
            } catch (Throwable ignored) {
            }
        }

        /**
         * The sign encodes the side: negative for left, positive for right, and zero when the
         * window is fully shown.
         */
        private static final int HIDDEN_NONE = 0;
        private static final int HIDDEN_LEFT = -1;
        private static final int HIDDEN_RIGHT = 1;
    }
}
