package com.selroza.toolbox;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Public SDK facade.
 */
public final class AndroidToolbox {
    private static final SpeedController CONTROLLER = new SpeedController();
    private static final SpeedEngineManager ENGINE_MANAGER = new SpeedEngineManager();
    private static final AutoClickController AUTO_CLICK_CONTROLLER = new AutoClickController();
    private static final H5PreinitManager H5_PREINIT_MANAGER = new H5PreinitManager();

    private static Application application;
    private static Activity currentActivity;
    /**
     * Live activities, most recently touched last, with no duplicates. Guarded by the class lock.
     */
    private static final List<Activity> liveActivities = new ArrayList<Activity>();
    private static ToolboxPanelController panelController;
    private static boolean initialized;
    private static boolean preinitialized;
    private static boolean lifecycleRegistered;
    /**
     * Incremented for every remote fetch; only the fetch holding the latest id may apply its
     * config.
     */
    private static int configRequestId;

    private AndroidToolbox() {
    }

    public static synchronized void init(Application app) {
        init(app, SpeedConfig.defaultConfig());
    }

    /**
     * The order matters here. preinit sets the application before applyConfig hands it to
     * ENGINE_MANAGER.configure, and initialized is set before the fetch so that its result passes
     * the initialized check.
     */
    public static synchronized void init(Application app, SpeedConfig config) {
        if (app == null) {
            AiquSpeedDebug.e("AndroidToolbox.init failed: application is null");
            throw new IllegalArgumentException("application must not be null");
        }
        AiquSpeedDebug.e("AndroidToolbox.init enter package=" + ToolboxAppInfo.packageName(app));
        preinit(app);
        // A null config falls back to defaults.
        SpeedConfig finalConfig = config == null ? SpeedConfig.defaultConfig() : config;
        finalConfig = normalizeConfig(app, finalConfig);
        AiquSpeedDebug.e("AndroidToolbox.init normalized " + configSummary(finalConfig));
        applyConfig(finalConfig);
        initialized = true;
        fetchRemoteConfigIfNeeded(finalConfig);
    }

    /**
     * Invalid or null contexts are ignored. Every call replaces the application and repeats the
     * proxy install and H5 preinit; only the log line depends on the first call.
     */
    public static synchronized void preinit(Context context) {
        Application app = applicationFrom(context);
        if (app == null) {
            AiquSpeedDebug.d("AndroidToolbox.preinit skipped: invalid context=" + (context == null ? "null" : context.getClass().getName()));
            return;
        }
        application = app;
        AiquInstrumentationProxy.install();
        registerLifecycleCallbacks(app);
        H5_PREINIT_MANAGER.preinit(app);
        if (!preinitialized) {
            AiquSpeedDebug.d("AndroidToolbox.preinit ok package=" + ToolboxAppInfo.packageName(app));
        }
        preinitialized = true;
    }

    /**
     * Attach a visible Activity for floating panel rendering.
     */
    public static synchronized void attachActivity(Activity activity) {
        // A null activity is ignored. If nothing has been preinitialized yet, the activity's own
        // Application is used.
        if (activity == null) {
            AiquSpeedDebug.d("AndroidToolbox.attachActivity skipped: activity=null");
            return;
        }
        if (application == null) {
            preinit(activity.getApplication());
        }
        rememberActivity(activity);
        currentActivity = activity;
        AUTO_CLICK_CONTROLLER.attachActivity(activity);
        MiniWindowController.onActivityResumed(activity);
        AiquSpeedDebug.e("AndroidToolbox.attachActivity " + activityName(activity));
    }

    /**
     * Clears the current activity only if it is this one, and removes any panel or floating icon
     * still attached to it.
     */
    public static synchronized void detachActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        liveActivities.remove(activity);
        if (currentActivity == activity) {
            currentActivity = null;
        }
        if (panelController != null) {
            panelController.detach(activity);
            panelController.detachFloatingIcon(activity);
        }
        AiquSpeedDebug.e("AndroidToolbox.detachActivity " + activityName(activity));
    }

    /**
     * Throws IllegalStateException before init. It refetches using the controller's current
     * config, which may already be a remotely applied one.
     */
    public static synchronized void reloadRemoteConfig() {
        ensureInitialized();
        AiquSpeedDebug.e("AndroidToolbox.reloadRemoteConfig");
        fetchRemoteConfigIfNeeded(CONTROLLER.getConfig());
    }

    /**
     * The engine manager is configured before the controller receives it, so the controller always
     * sees an engine manager with the same config.
     */
    private static synchronized void applyConfig(SpeedConfig config) {
        AiquSpeedDebug.e("AndroidToolbox.applyConfig " + configSummary(config));
        ENGINE_MANAGER.configure(application, config);
        CONTROLLER.setEngineManager(ENGINE_MANAGER);
        CONTROLLER.configure(config);
        if (panelController == null) {
            panelController = new ToolboxPanelController(CONTROLLER, AUTO_CLICK_CONTROLLER);
        }
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    static synchronized Activity currentActivityForDiagnostics() {
        return currentActivity;
    }

    static synchronized void h5PreinitScanFromInstrumentation(Activity activity) {
        H5_PREINIT_MANAGER.scanFromInstrumentation(activity);
    }

    public static synchronized boolean openToolboxPanel() {
        if (!ensureFeatureReady(null)) {
            return false;
        }
        AiquSpeedDebug.e("AndroidToolbox.openToolboxPanel currentActivity=" + (currentActivity != null));
        return panelController != null && panelController.openToolboxPanel(currentActivity);
    }

    public static synchronized boolean openToolboxPanel(Activity activity) {
        if (!ensureFeatureReady(activity)) {
            return false;
        }
        AiquSpeedDebug.e("AndroidToolbox.openToolboxPanel activity=" + (activity != null));
        return panelController != null && panelController.openToolboxPanel(activity);
    }

    public static synchronized boolean openToolboxPanel(Activity activity, AiquToolboxFeature[] features) {
        if (!ensureFeatureReady(activity)) {
            return false;
        }
        AiquSpeedDebug.e("AndroidToolbox.openToolboxPanel activity=" + (activity != null)
                + " features=" + (features == null ? "all" : features.length));
        return panelController != null && panelController.openToolboxPanel(activity, features);
    }

    /**
     * Show only the toolbox floating icon.
     */
    public static synchronized boolean openToolboxFloatingIcon() {
        if (!ensureFeatureReady(null)) {
            return false;
        }
        AiquSpeedDebug.e("AndroidToolbox.openToolboxFloatingIcon currentActivity=" + (currentActivity != null));
        return panelController != null && panelController.openToolboxFloatingIcon(currentActivity);
    }

    public static synchronized boolean openToolboxFloatingIcon(Activity activity) {
        if (!ensureFeatureReady(activity)) {
            return false;
        }
        AiquSpeedDebug.e("AndroidToolbox.openToolboxFloatingIcon activity=" + (activity != null));
        return panelController != null && panelController.openToolboxFloatingIcon(activity);
    }

    /**
     * Unlike the other open* methods, this requires init() and throws IllegalStateException
     * without it.
     */
    public static synchronized boolean openAcceleratorPanel() {
        ensureInitialized();
        AiquSpeedDebug.e("AndroidToolbox.openAcceleratorPanel currentActivity=" + (currentActivity != null));
        return panelController != null && panelController.openAcceleratorPanel(currentActivity);
    }

    /**
     * A null activity leaves the current activity unchanged and is still passed to the panel
     * controller.
     */
    public static synchronized boolean openAcceleratorPanel(Activity activity) {
        ensureInitialized();
        if (activity != null) {
            currentActivity = activity;
        }
        AiquSpeedDebug.e("AndroidToolbox.openAcceleratorPanel activity=" + (activity != null));
        return panelController != null && panelController.openAcceleratorPanel(activity);
    }

    /**
     * Open only the mini-window entry panel.
     */
    public static synchronized boolean openMiniWindowPanel() {
        if (!ensureFeatureReady(null)) {
            return false;
        }
        AiquSpeedDebug.e("AndroidToolbox.openMiniWindowPanel currentActivity=" + (currentActivity != null));
        return panelController != null && panelController.openMiniWindowPanel(currentActivity);
    }

    public static synchronized boolean openMiniWindowPanel(Activity activity) {
        if (!ensureFeatureReady(activity)) {
            return false;
        }
        AiquSpeedDebug.e("AndroidToolbox.openMiniWindowPanel activity=" + (activity != null));
        return panelController != null && panelController.openMiniWindowPanel(activity);
    }

    public static synchronized boolean openScreenRecordPanel() {
        if (!ensureFeatureReady(null)) {
            return false;
        }
        AiquSpeedDebug.e("AndroidToolbox.openScreenRecordPanel currentActivity=" + (currentActivity != null));
        return panelController != null && panelController.openScreenRecordPanel(currentActivity);
    }

    public static synchronized boolean openScreenRecordPanel(Activity activity) {
        if (!ensureFeatureReady(activity)) {
            return false;
        }
        AiquSpeedDebug.e("AndroidToolbox.openScreenRecordPanel activity=" + (activity != null));
        return panelController != null && panelController.openScreenRecordPanel(activity);
    }

    public static synchronized boolean openAutoClickPanel() {
        if (!ensureFeatureReady(null)) {
            return false;
        }
        AiquSpeedDebug.e("AndroidToolbox.openAutoClickPanel currentActivity=" + (currentActivity != null));
        return panelController != null && panelController.openAutoClickPanel(currentActivity);
    }

    /**
     * The auto-click controller is bound to the given activity before the panel opens.
     */
    public static synchronized boolean openAutoClickPanel(Activity activity) {
        if (!ensureFeatureReady(activity)) {
            return false;
        }
        if (activity != null) {
            AUTO_CLICK_CONTROLLER.attachActivity(activity);
        }
        AiquSpeedDebug.e("AndroidToolbox.openAutoClickPanel activity=" + (activity != null));
        return panelController != null && panelController.openAutoClickPanel(activity);
    }

    /**
     * Not synchronized and with no readiness check, so this also runs before init.
     */
    public static void stopAutoClick() {
        AiquSpeedDebug.e("AndroidToolbox.stopAutoClick api called");
        AUTO_CLICK_CONTROLLER.stop();
    }

    public static boolean isAutoClickRunning() {
        return AUTO_CLICK_CONTROLLER.isRunning();
    }

    /**
     * Returns an empty list, never null, when no application is available.
     */
    public static List<AiquAutoClickPlan> getAutoClickPlans() {
        if (!ensureFeatureReady(null)) {
            return new ArrayList<AiquAutoClickPlan>();
        }
        return AUTO_CLICK_CONTROLLER.listPublicPlans(application);
    }

    public static boolean renameAutoClickPlan(String planId, String newName) {
        if (!ensureFeatureReady(null)) {
            return false;
        }
        return AUTO_CLICK_CONTROLLER.renamePlan(application, planId, newName);
    }

    public static boolean deleteAutoClickPlan(String planId) {
        if (!ensureFeatureReady(null)) {
            return false;
        }
        return AUTO_CLICK_CONTROLLER.deletePlan(application, planId);
    }

    public static synchronized boolean createAutoClickPlan(Activity activity, int type) {
        if (!ensureFeatureReady(activity)) {
            return false;
        }
        if (activity != null) {
            AUTO_CLICK_CONTROLLER.attachActivity(activity);
        }
        AiquSpeedDebug.e("AndroidToolbox.createAutoClickPlan activity=" + (activity != null)
                + " type=" + type);
        return panelController != null && panelController.createAutoClickPlan(activity, type);
    }

    public static synchronized boolean loadAutoClickPlan(Activity activity, String planId) {
        if (!ensureFeatureReady(activity)) {
            return false;
        }
        if (activity != null) {
            AUTO_CLICK_CONTROLLER.attachActivity(activity);
        }
        AiquSpeedDebug.e("AndroidToolbox.loadAutoClickPlan activity=" + (activity != null)
                + " planId=" + planId);
        return panelController != null && panelController.loadAutoClickPlan(activity, planId);
    }

    public static boolean isScreenRecording() {
        return ScreenRecordController.get().isRecording();
    }

    public static boolean setScreenRecordQuality(int type) {
        return setScreenRecordQuality(AiquScreenRecordQuality.fromType(type));
    }

    public static boolean setScreenRecordQuality(AiquScreenRecordQuality quality) {
        if (!ensureFeatureReady(null)) {
            return false;
        }
        return ScreenRecordController.get().setPublicQuality(quality);
    }

    public static synchronized boolean openScreenRecordFloating(Activity activity) {
        if (!ensureFeatureReady(activity)) {
            return false;
        }
        AiquSpeedDebug.e("AndroidToolbox.openScreenRecordFloating activity=" + (activity != null));
        return panelController != null && panelController.openScreenRecordFloating(activity);
    }

    public static List<AiquScreenRecordVideo> getScreenRecordVideos() {
        if (!ensureFeatureReady(null)) {
            return new ArrayList<AiquScreenRecordVideo>();
        }
        return ScreenRecordController.get().listPublicVideos(application);
    }

    public static boolean renameScreenRecordVideo(String filePath, String newName) {
        if (!ensureFeatureReady(null)) {
            return false;
        }
        return ScreenRecordController.get().renamePublicVideo(application, filePath, newName);
    }

    public static boolean deleteScreenRecordVideo(String filePath) {
        if (!ensureFeatureReady(null)) {
            return false;
        }
        return ScreenRecordController.get().deletePublicVideo(application, filePath);
    }

    /**
     * The listener is called on the caller's thread and gets the same "save failed" message
     * whether the toolbox was not ready or the save failed.
     */
    public static boolean saveScreenRecordVideoToGallery(String filePath, AiquScreenRecordSaveListener listener) {
        if (!ensureFeatureReady(null)) {
            if (listener != null) {
                listener.onSaveError(filePath, "save failed");
            }
            return false;
        }
        boolean success = ScreenRecordController.get().savePublicVideoToGallery(application, filePath);
        if (listener != null) {
            if (success) {
                listener.onSaveFinish(filePath);
            } else {
                listener.onSaveError(filePath, "save failed");
            }
        }
        return success;
    }

    public static boolean watchScreenRecordVideo(Activity activity, String filePath) {
        if (!ensureFeatureReady(activity)) {
            return false;
        }
        // Falls back to the application context when no activity is given.
        Context context = activity == null ? application : activity;
        return ScreenRecordController.get().playPublicVideo(context, filePath);
    }

    public static synchronized boolean openMiniWindow() {
        if (!ensureFeatureReady(null)) {
            return false;
        }
        AiquSpeedDebug.e("AndroidToolbox.openMiniWindow currentActivity=" + (currentActivity != null));
        // True only for OPENED. PERMISSION_DENIED also shows the settings dialog but still returns
        // false.
        return openMiniWindowWithGuideLocked(currentActivity) == MiniWindowController.OpenResult.OPENED;
    }

    public static synchronized boolean openMiniWindow(Activity activity) {
        if (!ensureFeatureReady(activity)) {
            return false;
        }
        AiquSpeedDebug.e("AndroidToolbox.openMiniWindow activity=" + (activity != null));
        return openMiniWindowWithGuideLocked(activity) == MiniWindowController.OpenResult.OPENED;
    }

    public static synchronized boolean closeMiniWindow() {
        if (!ensureFeatureReady(null)) {
            return false;
        }
        AiquSpeedDebug.e("AndroidToolbox.closeMiniWindow");
        return MiniWindowController.close();
    }

    /**
     * Optional mini-window compatibility config.
     */
    public static synchronized void configMiniWindowCompat(AiquMiniWindowCompatConfig config) {
        AiquSpeedDebug.e("AndroidToolbox.configMiniWindowCompat " + config);
        MiniWindowController.configure(config);
    }

    /**
     * Configures the view class names excluded from the mini-window.
     */
    public static synchronized void configMiniWindowExcludeViewClassNames(List<String> classNames) {
        AiquSpeedDebug.e("AndroidToolbox.configMiniWindowExcludeViewClassNames " + classNames);
        MiniWindowController.configExcludeViewClassNames(classNames);
    }

    /**
     * Opens without the permission dialog and without the fallback to another activity.
     */
    static synchronized MiniWindowController.OpenResult openMiniWindowWithResult(Activity activity) {
        if (!ensureFeatureReady(activity)) {
            return MiniWindowController.OpenResult.FAILED;
        }
        AiquSpeedDebug.e("AndroidToolbox.openMiniWindowWithResult activity=" + (activity != null));
        return MiniWindowController.openWithResult(activity);
    }

    static synchronized MiniWindowController.OpenResult openMiniWindowWithGuide(Activity activity) {
        if (!ensureFeatureReady(activity)) {
            return MiniWindowController.OpenResult.FAILED;
        }
        AiquSpeedDebug.e("AndroidToolbox.openMiniWindowWithGuide activity=" + (activity != null));
        return openMiniWindowWithGuideLocked(activity);
    }

    public static synchronized boolean isMiniWindowSupported(Activity activity) {
        if (!ensureFeatureReady(activity)) {
            return false;
        }
        return MiniWindowController.isSupported(activity);
    }

    public static synchronized boolean isMiniWindowPermissionAllowed(Activity activity) {
        if (!ensureFeatureReady(activity)) {
            return false;
        }
        return MiniWindowController.isPermissionAllowed(activity);
    }

    /**
     * Unlike the Activity overload, this does not need readiness: it preinits if it can, then asks
     * MiniWindowController even when no application was found.
     */
    public static synchronized boolean isMiniWindowPermissionAllowed(Context context) {
        if (application == null) {
            Application app = applicationFrom(context);
            if (app != null) {
                preinit(app);
            }
        }
        return MiniWindowController.isPermissionAllowed(context);
    }

    static boolean openMiniWindowPermissionSettings(Activity activity) {
        return MiniWindowController.openPermissionSettings(activity);
    }

    private static MiniWindowController.OpenResult openMiniWindowWithGuideLocked(Activity activity) {
        Activity targetActivity = resolveMiniWindowActivity(activity);
        // Passes both the activity chosen for rendering and the one the caller asked for, which
        // may differ after the fallback.
        MiniWindowController.OpenResult result = MiniWindowController.openWithResult(targetActivity, activity);
        if (result == MiniWindowController.OpenResult.PERMISSION_DENIED) {
            // The permission dialog prefers the caller's activity and uses the resolved one only
            // when the caller passed null.
            showMiniWindowPermissionDialog(activity == null ? targetActivity : activity);
        }
        return result;
    }

    private static Activity resolveMiniWindowActivity(Activity requested) {
        if (hasMiniWindowRenderTarget(requested)) {
            return requested;
        }
        // Walks from the end because rememberActivity moves each touched activity to the tail, so
        // the most recently created, started or resumed activity is tried first. Walking downward
        // keeps the lower indices valid when an unusable entry is removed at i.
        for (int i = liveActivities.size() - 1; i >= 0; i--) {
            Activity candidate = liveActivities.get(i);
            // The requested activity was already checked above.
            if (candidate == requested) {
                continue;
            }
            if (!isActivityUsable(candidate)) {
                liveActivities.remove(i);
                continue;
            }
            if (hasMiniWindowRenderTarget(candidate)) {
                AiquSpeedDebug.e("AndroidToolbox.resolveMiniWindowActivity fallback from=" + activityName(requested)
                        + " to=" + activityName(candidate));
                return candidate;
            }
        }
        AiquSpeedDebug.e("AndroidToolbox.resolveMiniWindowActivity no render fallback requested="
                + activityName(requested) + " live=" + liveActivities.size());
        // With no usable fallback, the requested activity, possibly null, is still passed on, so
        // MiniWindowController decides the result for it.
        return requested;
    }

    private static boolean hasMiniWindowRenderTarget(Activity activity) {
        if (!isActivityUsable(activity)) {
            return false;
        }
        try {
            return MiniWindowController.hasRenderTarget(activity);
        } catch (Throwable t) {
            AiquSpeedDebug.e("AndroidToolbox.hasMiniWindowRenderTarget failed activity=" + activityName(activity), t);
            return false;
        }
    }

    private static void rememberActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // Remove-then-add keeps each activity in the list at most once and moves it to the tail.
        liveActivities.remove(activity);
        liveActivities.add(activity);
        AiquSpeedDebug.d("AndroidToolbox.rememberActivity activity=" + activityName(activity)
                + " live=" + liveActivities.size());
    }

    private static void forgetActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        liveActivities.remove(activity);
        AiquSpeedDebug.d("AndroidToolbox.forgetActivity activity=" + activityName(activity)
                + " live=" + liveActivities.size());
    }

    private static boolean isActivityUsable(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        // Activity.isDestroyed exists only from API 17, so older devices are judged by isFinishing
        // alone.
        return Build.VERSION.SDK_INT < 17 || !activity.isDestroyed();
    }

    private static String activityName(Activity activity) {
        return activity == null ? "null" : activity.getClass().getName();
    }

    private static void showMiniWindowPermissionDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread because the activity may finish or be destroyed
                // between posting and running.
                if (activity.isFinishing() || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed())) {
                    return;
                }
                // A failure while building or showing the dialog is logged rather than thrown on
                // the UI thread.
                try {
                    showStyledMiniWindowPermissionDialog(activity);
                } catch (Throwable t) {
                    AiquSpeedDebug.e("AndroidToolbox.showMiniWindowPermissionDialog failed", t);
                }
            }
        });
    }

    private static void showStyledMiniWindowPermissionDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundResource(AiquRes.drawable(activity, "aiqu_shape_white_bg"));
        root.setClickable(true);

        TextView title = permissionDialogText(activity, "温馨提示", 18, Color.rgb(40, 56, 71), true);
        title.setGravity(Gravity.CENTER);
        title.setBackgroundResource(AiquRes.drawable(activity, "aiqu_bg_dialog"));
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(activity, 50));
        root.addView(title, titleLp);

        TextView content = permissionDialogText(activity, "请在系统设置中允许悬浮窗后返回游戏", 17, Color.rgb(40, 56, 71), false);
        content.setGravity(Gravity.CENTER);
        content.setPadding(dp(activity, 20), 0, dp(activity, 20), 0);
        LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(activity, 100));
        root.addView(content, contentLp);

        LinearLayout buttons = permissionDialogButtons(activity, dialog);
        root.addView(buttons);

        dialog.setContentView(root);
        dialog.show();

        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets only the root's own background drawable show
            // around the content.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = 0.55f;
            window.setAttributes(lp);
            int sw = activity.getResources().getDisplayMetrics().widthPixels;
            // The dialog is 350dp wide, but always leaves 64dp of screen width around it. At
            // density 2 on a 1080 px screen this is min(700, 952) = 700 px; at density 3 it is
            // min(1050, 888) = 888 px.
            window.setLayout(Math.min(dp(activity, 350), sw - dp(activity, 64)), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static LinearLayout permissionDialogButtons(final Activity activity, final Dialog dialog) {
        LinearLayout wrap = new LinearLayout(activity);
        wrap.setOrientation(LinearLayout.VERTICAL);

        View line = new View(activity);
        line.setBackgroundColor(Color.argb(26, 0, 0, 0));
        // The divider height is 1 raw pixel, not 1dp.
        wrap.addView(line, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        row.setBackgroundResource(AiquRes.drawable(activity, "aiqu_bg_settings_bottom"));

        TextView cancel = permissionDialogText(activity, "取消", 18, Color.rgb(139, 145, 151), false);
        cancel.setGravity(Gravity.CENTER);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Zero width with weight 1 on both buttons splits the row evenly between them, less the 1
        // px separator.
        row.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        View vline = new View(activity);
        vline.setBackgroundColor(Color.argb(128, 210, 223, 227));
        row.addView(vline, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView ok = permissionDialogText(activity, "去设置", 18, Color.rgb(0, 188, 198), true);
        ok.setGravity(Gravity.CENTER);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed even when opening settings fails; that failure is only
                // logged.
                dialog.dismiss();
                if (!MiniWindowController.openPermissionSettings(activity)) {
                    AiquSpeedDebug.e("AndroidToolbox.openMiniWindow permission settings failed");
                }
            }
        });
        row.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        wrap.addView(row, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(activity, 50)));
        return wrap;
    }

    private static TextView permissionDialogText(Activity activity, String text, int sp, int color, boolean bold) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(color);
        view.setIncludeFontPadding(false);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return view;
    }

    private static int dp(Context context, float dp) {
        // Rounds to the nearest pixel. At density 2.75, 50dp gives 137.5, which rounds to 138.
        return Math.round(context.getResources().getDisplayMetrics().density * dp);
    }

    public static void startSpeed() {
        AiquSpeedDebug.e("AndroidToolbox.startSpeed api called");
        CONTROLLER.start();
    }

    public static void stopSpeed() {
        AiquSpeedDebug.e("AndroidToolbox.stopSpeed api called");
        CONTROLLER.stop();
    }

    public static void setSpeed(float speed) {
        AiquSpeedDebug.e("AndroidToolbox.setSpeed api called speed=" + speed);
        CONTROLLER.setSpeed(speed);
    }

    public static float getSpeed() {
        return CONTROLLER.getSpeed();
    }

    public static boolean isSpeedEnabled() {
        return CONTROLLER.isEnabled();
    }

    public static SpeedMode getSpeedMode() {
        return ENGINE_MANAGER.getMode();
    }

    public static void addSpeedStateListener(SpeedStateListener listener) {
        CONTROLLER.addListener(listener);
    }

    public static void removeSpeedStateListener(SpeedStateListener listener) {
        CONTROLLER.removeListener(listener);
    }

    static SpeedController controller() {
        return CONTROLLER;
    }

    /**
     * Throws IllegalStateException before init, even if preinit has already set the application.
     */
    static Context appContext() {
        ensureInitialized();
        return application;
    }

    private static Application applicationFrom(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Application) {
            return (Application) context;
        }
        Context appContext = context.getApplicationContext();
        return appContext instanceof Application ? (Application) appContext : null;
    }

    /**
     * Only empty fields are filled from the app, and values the caller set explicitly are kept.
     * The getters are expected to return non-null strings, since isEmpty is called on them
     * directly.
     */
    private static SpeedConfig normalizeConfig(Application app, SpeedConfig config) {
        SpeedConfig.Builder builder = config.newBuilder();
        if (config.getPackageName().isEmpty()) {
            builder.packageName(ToolboxAppInfo.packageName(app));
        }
        if (config.getGameName().isEmpty()) {
            builder.gameName(ToolboxAppInfo.appName(app));
        }
        if (config.getEngine().isEmpty()) {
            builder.engine(ToolboxAppInfo.engine(app));
        }
        if (config.getBackendBaseUrl().isEmpty()) {
            builder.backendBaseUrl(ToolboxAppInfo.manifestBackendBaseUrl(app));
        }
        return builder.build();
    }

    /**
     * No fetch happens when remote config is off or the backend URL is empty. Because init
     * normalizes first, an empty URL here means neither the caller nor
     * ToolboxAppInfo.manifestBackendBaseUrl supplied one.
     */
    private static void fetchRemoteConfigIfNeeded(final SpeedConfig localConfig) {
        if (!localConfig.isRemoteConfigEnabled() || localConfig.getBackendBaseUrl().isEmpty()) {
            AiquSpeedDebug.e("AndroidToolbox.fetchRemoteConfig skip remoteEnabled=" + localConfig.isRemoteConfigEnabled()
                    + " backendBaseUrl=" + localConfig.getBackendBaseUrl());
            return;
        }
        final int requestId;
        final Application app;
        // The counter is bumped and the application captured under the class lock, because this
        // method is also reached from init, which already holds the lock, and the worker thread
        // reads both later without it.
        synchronized (AndroidToolbox.class) {
            requestId = ++configRequestId;
            app = application;
        }
        AiquSpeedDebug.e("AndroidToolbox.fetchRemoteConfig start requestId=" + requestId
                + " backendBaseUrl=" + localConfig.getBackendBaseUrl());
        // The network fetch runs on its own thread so that no caller, and no lifecycle callback
        // waiting on the class lock, blocks on it. Every failure, including Errors, is logged and
        // swallowed, leaving the current config in place.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SpeedConfig remoteConfig = new ToolboxConfigClient(app, localConfig).fetch();
                    AiquSpeedDebug.e("AndroidToolbox.fetchRemoteConfig success requestId=" + requestId
                            + " " + configSummary(remoteConfig));
                    synchronized (AndroidToolbox.class) {
                        // Only the newest fetch may apply its result. For example, two reloads
                        // take ids 1 and 2; if request 1 answers after request 2, configRequestId
                        // is already 2, so request 1's config is dropped. A response is also
                        // dropped if the toolbox is no longer marked initialized.
                        if (initialized && requestId == configRequestId) {
                            applyConfig(remoteConfig);
                        } else {
                            AiquSpeedDebug.e("AndroidToolbox.fetchRemoteConfig drop stale requestId=" + requestId
                                    + " current=" + configRequestId + " initialized=" + initialized);
                        }
                    }
                } catch (Throwable t) {
                    AiquSpeedDebug.e("AndroidToolbox.fetchRemoteConfig failed requestId=" + requestId, t);
                }
            }
        }, "toolbox-config");
        // A daemon thread, so a pending fetch never keeps the JVM alive on its own.
        thread.setDaemon(true);
        thread.start();
    }

    private static void ensureInitialized() {
        if (!initialized) {
            AiquSpeedDebug.e("AndroidToolbox.ensureInitialized failed: init not called");
            throw new IllegalStateException("AndroidToolbox.init(application) must be called first");
        }
    }

    /**
     * Features need only an Application, not init(); this is why most open* methods work after
     * preinit alone. A non-null activity also becomes the current activity as a side effect.
     */
    private static synchronized boolean ensureFeatureReady(Activity activity) {
        if (activity != null) {
            currentActivity = activity;
        }
        if (application == null) {
            // With no activity, the Application is looked up through ActivityThread.
            Application app = activity == null ? currentApplication() : activity.getApplication();
            if (app != null) {
                preinit(app);
            }
        }
        if (application == null) {
            AiquSpeedDebug.e("AndroidToolbox.ensureFeatureReady failed: application unavailable");
            return false;
        }
        // Created lazily here as well as in applyConfig, each only when null, so both paths share
        // one controller instance.
        if (panelController == null) {
            panelController = new ToolboxPanelController(CONTROLLER, AUTO_CLICK_CONTROLLER);
        }
        return true;
    }

    /**
     * Reads the Application through reflection on android.app.ActivityThread. Any failure,
     * including a missing class or method, yields null.
     */
    private static Application currentApplication() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Object app = activityThreadClass.getMethod("getApplication").invoke(activityThread);
            return app instanceof Application ? (Application) app : null;
        } catch (Throwable t) {
            AiquSpeedDebug.d("AndroidToolbox.currentApplication failed: " + t.getClass().getSimpleName());
            return null;
        }
    }

    /**
     * Registers at most once per process, even if preinit later runs with a different Application.
     */
    private static void registerLifecycleCallbacks(Application app) {
        if (lifecycleRegistered) {
            return;
        }
        // The callbacks lock on the class because they change the same static state as the
        // synchronized API methods.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (AndroidToolbox.class) {
                    rememberActivity(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                synchronized (AndroidToolbox.class) {
                    rememberActivity(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                synchronized (AndroidToolbox.class) {
                    rememberActivity(activity);
                    currentActivity = activity;
                    AUTO_CLICK_CONTROLLER.attachActivity(activity);
                    MiniWindowController.onActivityResumed(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                synchronized (AndroidToolbox.class) {
                    // Cleared only if this activity is still current, so an activity that was
                    // already marked current elsewhere is not lost.
                    if (currentActivity == activity) {
                        currentActivity = null;
                    }
                    if (panelController != null) {
                        panelController.detach(activity);
                        panelController.detachFloatingIcon(activity);
                    }
                    AUTO_CLICK_CONTROLLER.onActivityPaused(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (AndroidToolbox.class) {
                    if (currentActivity == activity) {
                        currentActivity = null;
                    }
                    // Removes the activity from the list, so the mini-window fallback can no
                    // longer pick it.
                    forgetActivity(activity);
                    if (panelController != null) {
                        panelController.detach(activity);
                        panelController.detachFloatingIcon(activity);
                    }
                    AUTO_CLICK_CONTROLLER.onActivityDestroyed(activity);
                    MiniWindowController.onActivityDestroyed(activity);
                }
            }
        });
        lifecycleRegistered = true;
    }

    /**
     * Used only for log lines, and accepts null.
     */
    static String configSummary(SpeedConfig config) {
        if (config == null) {
            return "config=null";
        }
        return "package=" + config.getPackageName()
                + " game=" + config.getGameName()
                + " engine=" + config.getEngine()
                + " mode=" + config.getSpeedMode()
                + " defaultSpeed=" + config.getDefaultSpeed()
                + " maxSpeed=" + config.getMaxSpeed()
                + " autoEnable=" + config.shouldAutoEnableSpeed()
                + " remoteEnabled=" + config.isRemoteConfigEnabled()
                + " backend=" + config.getBackendBaseUrl()
                + " hookScope=" + config.getNativeHookScope()
                + " hookFunctions=" + config.getNativeHookFunctions();
    }
}
