/*
 * Builds every toolbox screen in code and adds it to the activity's decor view. Each feature
 * panel, and the plan recorder and editor, goes through show or overlay; both first detach the
 * previous view and then store the new root in panels. As a result, opening any screen replaces
 * whatever was open before. The floating icon and the record button are kept in their own maps, so
 * detach leaves them in place. Speed, auto-click and recording state live in the injected
 * controllers and in ScreenRecordController. This class reads that state to render screens and
 * calls into the controllers on taps, then reopens the list panels to refresh them.
 */
package com.selroza.toolbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The toolbox's own UI, built in code on the activity's decor view (no overlay permission): the
 * floating icon, the toolbox panel and each feature's panel, the auto-click plan editors (record a
 * plan, place points) and the floating record button. Each activity holds at most one panel and
 * one icon; detach removes them, but not the record button, which must outlive the pause that the
 * consent screen causes.
 */
final class ToolboxPanelController {
    private static final int TEAL = Color.rgb(0, 188, 198);
    private static final int DARK = Color.rgb(40, 56, 71);
    private static final int GREY = Color.rgb(139, 145, 151);

    private final SpeedController speed;
    private final AutoClickController autoClick;
    /**
     * Speed-change callbacks post the panel refresh through this main-looper handler, and the
     * record-button timer reschedules itself here.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Weak keys let an entry disappear once its activity is collected. panels holds either a
     * dimmed card or an editor overlay, never both, because each replaces the other.
     */
    private final Map<Activity, View> panels = new WeakHashMap<Activity, View>();
    private final Map<Activity, View> icons = new WeakHashMap<Activity, View>();
    /**
     * Kept separate from panels so that detach, which only clears panels, leaves the record button
     * on screen.
     */
    private final Map<Activity, View> recordButtons = new WeakHashMap<Activity, View>();

    ToolboxPanelController(SpeedController speed, AutoClickController autoClick) {
        this.speed = speed;
        this.autoClick = autoClick;
    }

    boolean openToolboxPanel(Activity activity) {
        return openToolboxPanel(activity, null);
    }

    /**
     * Lists the given features (all when null), each opening its own panel.
     */
    boolean openToolboxPanel(final Activity activity, AiquToolboxFeature[] features) {
        if (!usable(activity)) {
            return false;
        }
        LinearLayout body = show(activity, "工具箱");
        // A null array means every feature. Null entries are skipped, so a caller can pass a
        // sparse array.
        for (final AiquToolboxFeature feature : features == null ? AiquToolboxFeature.values() : features) {
            if (feature == null) {
                continue;
            }
            body.addView(button(activity, featureName(feature), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFeature(activity, feature);
                }
            }), rowParams(activity));
        }
        return true;
    }

    /**
     * A draggable icon at the left edge; a tap opens the toolbox panel.
     */
    boolean openToolboxFloatingIcon(final Activity activity) {
        if (!usable(activity)) {
            return false;
        }
        // Removes any earlier icon first, so repeated calls leave one icon per activity.
        detachFloatingIcon(activity);
        TextView icon = text(activity, "工具箱", 12, Color.WHITE);
        icon.setGravity(Gravity.CENTER);
        icon.setBackground(round(Color.argb(220, 0, 150, 160), dp(activity, 26)));
        makeDraggable(icon, new Runnable() {
            @Override
            public void run() {
                openToolboxPanel(activity);
            }
        });
        // A 52dp square anchored top-left, 120dp down. Dragging moves it through translation, not
        // through these params.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dp(activity, 52), dp(activity, 52), Gravity.TOP | Gravity.START);
        lp.topMargin = dp(activity, 120);
        decor(activity).addView(icon, lp);
        icons.put(activity, icon);
        return true;
    }

    /**
     * Speed on and off (refused while the mode is DISABLED or REPACK_BLOCKED), its value (1.0 up to
     * the config's maximum in 0.1 steps) and the mode.
     */
    boolean openAcceleratorPanel(final Activity activity) {
        if (!usable(activity)) {
            return false;
        }
        LinearLayout body = show(activity, "加速器");
        final TextView state = text(activity, "", 15, DARK);
        body.addView(state, rowParams(activity));
        final SeekBar bar = new SeekBar(activity);
        // The bar counts tenths above 1.0. With a maxSpeed of 3.0 the bar max is 20, and progress
        // 5 means 1.5. A configured max below 1.0 is raised to 1.0, which gives a bar of length 0.
        final float max = Math.max(1.0F, speed.getConfig().getMaxSpeed());
        bar.setMax(Math.round((max - 1.0F) * 10));
        body.addView(bar, rowParams(activity));
        final TextView toggle = button(activity, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is checked only when starting. Stopping always works, even after the
                // mode has changed.
                SpeedMode mode = AndroidToolbox.getSpeedMode();
                if (speed.isEnabled()) {
                    speed.stop();
                } else if (mode == SpeedMode.DISABLED || mode == SpeedMode.REPACK_BLOCKED) {
                    toast(activity, "当前游戏不支持加速");
                } else {
                    speed.start();
                }
            }
        });
        body.addView(toggle, rowParams(activity));
        // Reads live state on every run, so it can be posted repeatedly. It runs once at the end
        // of setup and again on each speed change.
        final Runnable render = new Runnable() {
            @Override
            public void run() {
                state.setText(String.format(Locale.US, "速度 x%.1f  %s  %s", speed.getSpeed(),
                        speed.isEnabled() ? "加速中" : "未加速", AndroidToolbox.getSpeedMode()));
                toggle.setText(speed.isEnabled() ? "停止加速" : "开始加速");
                // A speed of 2.34 gives round(13.4) = 13. Since this update is not from the user,
                // the seek listener does not write it back.
                bar.setProgress(Math.round((speed.getSpeed() - 1.0F) * 10));
            }
        };
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the user's drags set the speed. Without this check, render's setProgress
                // would feed a rounded value back into the controller.
                if (fromUser) {
                    speed.setSpeed(1.0F + progress / 10.0F);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        final SpeedStateListener listener = new SpeedStateListener() {
            @Override
            public void onSpeedChanged(float newSpeed, boolean enabled) {
                handler.post(render);
            }
        };
        speed.addListener(listener);
        // The listener is removed when the panel's body leaves the window, whether the panel is
        // closed or replaced. Otherwise the controller would keep posting renders for views that
        // are gone.
        body.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                speed.removeListener(listener);
            }
        });
        render.run();
        return true;
    }

    /**
     * Opens the mini window (asking for the overlay permission when it is missing), or the
     * permission's settings page.
     */
    boolean openMiniWindowPanel(final Activity activity) {
        if (!usable(activity)) {
            return false;
        }
        LinearLayout body = show(activity, "小窗");
        body.addView(text(activity, AndroidToolbox.isMiniWindowPermissionAllowed(activity)
                ? "悬浮窗权限：已开启" : "悬浮窗权限：未开启", 15, DARK), rowParams(activity));
        body.addView(button(activity, "打开小窗", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is removed before the mini window opens, so the card is not left over
                // the game.
                detach(activity);
                MiniWindowController.OpenResult result = AndroidToolbox.openMiniWindowWithGuide(activity);
                // Only FAILED and UNSUPPORTED show a message; every other result is silent.
                if (result == MiniWindowController.OpenResult.FAILED || result == MiniWindowController.OpenResult.UNSUPPORTED) {
                    toast(activity, "当前游戏不支持小窗");
                }
            }
        }), rowParams(activity));
        body.addView(button(activity, "去设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidToolbox.openMiniWindowPermissionSettings(activity);
            }
        }), rowParams(activity));
        return true;
    }

    /**
     * Quality, the record button and the list of videos (watch, rename, delete, save).
     */
    boolean openScreenRecordPanel(final Activity activity) {
        if (!usable(activity)) {
            return false;
        }
        LinearLayout body = show(activity, "录屏");
        LinearLayout qualities = new LinearLayout(activity);
        final String[] names = {"标清", "高清", "超清"};
        final ScreenRecordController record = ScreenRecordController.get();
        for (final AiquScreenRecordQuality quality : AiquScreenRecordQuality.values()) {
            // The public quality is compared through its internal form, because the controller
            // stores the internal value.
            boolean selected = record.getQuality() == quality.toInternalQuality();
            // Labels are indexed by getType, so each type must be 0, 1 or 2 to fit names.
            TextView item = button(activity, names[quality.getType()], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    record.setPublicQuality(quality);
                    // Reopening rebuilds the whole panel, and show replaces the old one, so the
                    // highlighted choice follows the new quality.
                    openScreenRecordPanel(activity);
                }
            });
            item.setBackground(round(selected ? TEAL : Color.rgb(225, 230, 232), dp(activity, 6)));
            item.setTextColor(selected ? Color.WHITE : DARK);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            lp.setMargins(dp(activity, 4), 0, dp(activity, 4), 0);
            qualities.addView(item, lp);
        }
        body.addView(qualities, rowParams(activity));
        body.addView(button(activity, "打开录屏按钮", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel closes first. openScreenRecordFloating returns false only when the
                // activity is unusable or a button is already showing.
                detach(activity);
                if (!openScreenRecordFloating(activity)) {
                    toast(activity, "请勿重复打开");
                }
            }
        }), rowParams(activity));
        List<AiquScreenRecordVideo> videos = record.listPublicVideos(activity);
        if (videos.isEmpty()) {
            body.addView(text(activity, "暂无录屏", 14, GREY), rowParams(activity));
        }
        for (final AiquScreenRecordVideo video : videos) {
            body.addView(text(activity, video.getFileName(), 14, DARK), rowParams(activity));
            body.addView(actions(activity, new String[]{"播放", "重命名", "删除", "保存"}, new Action() {
                @Override
                public void run(int which) {
                    // Rename, delete and save use the application context; playback uses the
                    // activity.
                    Context app = activity.getApplicationContext();
                    if (which == 0) {
                        record.playPublicVideo(activity, video.getFilePath());
                    } else if (which == 1) {
                        // The dialog starts from the name with ".mp4" removed wherever it occurs,
                        // so "clip.mp4" shows as "clip".
                        askName(activity, video.getFileName().replace(".mp4", ""), new NameListener() {
                            @Override
                            public void onName(String name) {
                                toast(activity, record.renamePublicVideo(app, video.getFilePath(), name) ? "已重命名" : "重命名失败");
                                // Reopened after a rename attempt, whether or not it succeeded, so
                                // the list reflects the stored files.
                                openScreenRecordPanel(activity);
                            }
                        });
                    } else if (which == 2) {
                        record.deletePublicVideo(app, video.getFilePath());
                        openScreenRecordPanel(activity);
                    } else {
                        toast(activity, record.savePublicVideoToGallery(app, video.getFilePath()) ? "已保存到相册" : "保存失败");
                    }
                }
            }));
        }
        return true;
    }

    /**
     * The saved plans (run, edit, rename, delete) and the two ways to make a new one.
     */
    boolean openAutoClickPanel(final Activity activity) {
        if (!usable(activity)) {
            return false;
        }
        LinearLayout body = show(activity, "连点器");
        body.addView(actions(activity, new String[]{"录制新方案", "手动新方案"}, new Action() {
            @Override
            public void run(int which) {
                // Index 0 is the record button and index 1 the manual button.
                createAutoClickPlan(activity, which == 0 ? AutoClickPlan.TYPE_RECORD : AutoClickPlan.TYPE_MANUAL);
            }
        }));
        List<AutoClickPlan> plans = autoClick.listPlans(activity);
        if (plans.isEmpty()) {
            body.addView(text(activity, "暂无方案", 14, GREY), rowParams(activity));
        }
        for (final AutoClickPlan plan : plans) {
            // The row label shows the plan name, type name and step count.
            body.addView(text(activity, plan.name + "（" + plan.planTypeName() + "，" + plan.steps.size() + "步）", 14, DARK),
                    rowParams(activity));
            body.addView(actions(activity, new String[]{"运行", "编辑", "重命名", "删除"}, new Action() {
                @Override
                public void run(int which) {
                    if (which == 0) {
                        runPlan(activity, plan);
                    } else if (which == 1) {
                        loadAutoClickPlan(activity, plan.id);
                    } else if (which == 2) {
                        askName(activity, plan.name, new NameListener() {
                            @Override
                            public void onName(String name) {
                                autoClick.renamePlan(activity, plan, name);
                                openAutoClickPanel(activity);
                            }
                        });
                    } else {
                        autoClick.deletePlan(activity, plan);
                        openAutoClickPanel(activity);
                    }
                }
            }));
        }
        return true;
    }

    /**
     * Type 0 records the player's own touches (passed on to the game as they happen); type 1
     * places numbered points.
     */
    boolean createAutoClickPlan(Activity activity, int type) {
        // Types other than record and manual are refused before anything is shown.
        if (!usable(activity) || (type != AutoClickPlan.TYPE_RECORD && type != AutoClickPlan.TYPE_MANUAL)) {
            return false;
        }
        // Default names count the saved plans plus one. With 2 plans saved the next manual plan is
        // named "手动方案3", so names can repeat after a deletion.
        int count = autoClick.listPlans(activity).size() + 1;
        // The new plan is only saved when the editor bar's save button is pressed.
        AutoClickPlan plan = AutoClickPlan.create(activity, type, (type == AutoClickPlan.TYPE_RECORD ? "录制方案" : "手动方案") + count);
        if (type == AutoClickPlan.TYPE_RECORD) {
            openRecorder(activity, plan);
        } else {
            openEditor(activity, plan);
        }
        return true;
    }

    boolean loadAutoClickPlan(Activity activity, String planId) {
        // Returns false for an unusable activity as well as for an unknown id.
        AutoClickPlan plan = usable(activity) ? autoClick.findPlan(activity, planId) : null;
        if (plan == null) {
            return false;
        }
        openEditor(activity, plan);
        return true;
    }

    /**
     * The floating record button: tap to record (after consent), tap again to stop; the time runs
     * while recording. False when it already shows on this activity.
     */
    boolean openScreenRecordFloating(final Activity activity) {
        // Limits the button to one per activity; false tells the caller one is already present.
        if (!usable(activity) || recordButtons.get(activity) != null) {
            return false;
        }
        final ScreenRecordController record = ScreenRecordController.get();
        final LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackground(round(Color.argb(220, 47, 49, 49), dp(activity, 18)));
        final TextView main = text(activity, "", 14, Color.WHITE);
        main.setPadding(dp(activity, 12), dp(activity, 8), dp(activity, 8), dp(activity, 8));
        row.addView(main);
        // Shows elapsed time as mm:ss while recording and the start label otherwise. An elapsed
        // time of 125000 ms gives 125 s, which displays as "02:05".
        final Runnable tick = new Runnable() {
            @Override
            public void run() {
                long seconds = record.getElapsedMs() / 1000L;
                main.setText(record.isRecording()
                        ? String.format(Locale.US, "■ %02d:%02d", seconds / 60, seconds % 60) : "● 录屏");
                // Reschedules itself every second only while recording and while the row is still
                // attached, so the loop ends by itself when either stops.
                if (record.isRecording() && row.getParent() != null) {
                    handler.postDelayed(this, 1000L);
                }
            }
        };
        final ScreenRecordController.Listener listener = new ScreenRecordController.Listener() {
            @Override
            public void onRecordStateChanged(boolean recording) {
                // Pending ticks are cleared before running one, so repeated state changes never
                // start parallel timer loops.
                handler.removeCallbacks(tick);
                tick.run();
            }
        };
        makeDraggable(row, new Runnable() {
            @Override
            public void run() {
                if (record.isRecording()) {
                    record.stop();
                    toast(activity, "录屏已保存");
                } else if (!record.start(activity)) {
                    toast(activity, "录屏启动中");
                }
            }
        });
        TextView close = text(activity, "×", 16, Color.WHITE);
        close.setPadding(dp(activity, 8), dp(activity, 8), dp(activity, 12), dp(activity, 8));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing also stops any recording, unregisters the listener and cancels the timer
                // before the row is removed.
                record.stop();
                record.removeListener(listener);
                handler.removeCallbacks(tick);
                remove(recordButtons.remove(activity));
            }
        });
        row.addView(close);
        // Registered before the row is shown, so a state change right after attaching still
        // updates the text.
        record.addListener(listener);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        lp.topMargin = dp(activity, 120);
        decor(activity).addView(row, lp);
        recordButtons.put(activity, row);
        // Sets the first label, and starts the timer if a recording is already running.
        tick.run();
        return true;
    }

    void detach(Activity activity) {
        // Clears only the panel map; the floating icon and record button stay.
        remove(panels.remove(activity));
    }

    void detachFloatingIcon(Activity activity) {
        remove(icons.remove(activity));
    }

    private void openFeature(Activity activity, AiquToolboxFeature feature) {
        // Any feature not listed here, screen recording included, opens the recording panel.
        switch (feature) {
            case SPEED:
                openAcceleratorPanel(activity);
                break;
            case AUTO_CLICK:
                openAutoClickPanel(activity);
                break;
            case MINI_WINDOW:
                openMiniWindowPanel(activity);
                break;
            default:
                openScreenRecordPanel(activity);
        }
    }

    private static String featureName(AiquToolboxFeature feature) {
        switch (feature) {
            case SPEED:
                return "加速器";
            case AUTO_CLICK:
                return "连点器";
            case MINI_WINDOW:
                return "小窗";
            default:
                return "录屏";
        }
    }

    private void runPlan(Activity activity, AutoClickPlan plan) {
        detach(activity);
        // A mismatch in aspect ratio only triggers a warning; the plan still runs.
        if (plan.aspectDiffers(activity)) {
            toast(activity, "方案录制时的屏幕比例与当前不同，点位可能有偏差");
        }
        autoClick.start(activity, plan);
    }

    /**
     * Record mode: a clear layer over the game catches each touch, passes it on to the game and
     * keeps it as a trace step, timed from its DOWN and waiting the gap since the last gesture.
     */
    private void openRecorder(final Activity activity, final AutoClickPlan plan) {
        // overlay stores the layer as the activity's panel, so opening another panel or calling
        // detach removes the recorder.
        final FrameLayout layer = overlay(activity);
        // Starts at the moment the recorder opens, so the first step's delay is the time from
        // opening to the first DOWN.
        final long[] lastUp = {SystemClock.uptimeMillis()};
        // One-element arrays let the anonymous listener change the gesture in progress and the
        // last UP time.
        final AutoClickStep[] current = new AutoClickStep[1];
        View catcher = new View(activity);
        catcher.setOnTouchListener(new View.OnTouchListener() {
            private boolean forwarding;

            /**
             * A touch that the game's views leave unhandled goes on to the activity, and so comes
             * back here: that one is let through.
             */
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A forwarded touch that reaches this listener again is returned unhandled here,
                // so it is not dispatched a second time or recorded twice.
                if (forwarding) {
                    return false;
                }
                forwarding = true;
                try {
                    // The game receives the touch before it is recorded, in the same order the
                    // player made it.
                    autoClick.dispatchForwardedTouch(activity, event);
                } finally {
                    forwarding = false;
                }
                int action = event.getActionMasked();
                // Only the first finger's DOWN starts a step. Later pointer events of the same
                // gesture are stored as trace points with their masked action.
                if (action == MotionEvent.ACTION_DOWN) {
                    current[0] = new AutoClickStep();
                    current[0].type = AutoClickStep.TYPE_TRACE;
                    current[0].x = event.getRawX();
                    current[0].y = event.getRawY();
                    // With the previous UP at 10000 and this DOWN at 10750, the delay is 750 ms.
                    // Clamping keeps it from going below 0.
                    current[0].delayAfterMs = Math.max(0L, event.getDownTime() - lastUp[0]);
                }
                // Events that arrive with no step open are consumed without being recorded.
                if (current[0] == null) {
                    return true;
                }
                // Each point keeps its offset in ms from the gesture's DOWN, so replay can
                // reproduce the timing.
                current[0].tracePoints.add(new AutoClickStep.TracePoint(action, event.getRawX(), event.getRawY(),
                        event.getEventTime() - event.getDownTime()));
                // UP or CANCEL closes the step and adds it to the plan, and lastUp becomes the
                // reference for the next delay.
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    plan.steps.add(current[0]);
                    current[0] = null;
                    lastUp[0] = event.getEventTime();
                }
                return true;
            }
        });
        layer.addView(catcher, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The bar is added after the catcher and so is drawn above it. Its buttons receive taps
        // without recording them.
        layer.addView(editorBar(activity, layer, plan, "录制中，操作游戏即可"), barParams(activity));
    }

    /**
     * Point editor: add numbered points, drag them into place, tap one to change its kind (tap,
     * double tap, long press). Positions are kept relative to the decor.
     */
    private void openEditor(final Activity activity, final AutoClickPlan plan) {
        final FrameLayout layer = overlay(activity);
        // Only manual plans show draggable points. A recorded plan opens with just the bar, and
        // its steps are left as they are.
        if (plan.planType == AutoClickPlan.TYPE_MANUAL) {
            for (AutoClickStep step : plan.steps) {
                addPoint(activity, layer, plan, step);
            }
        }
        LinearLayout bar = editorBar(activity, layer, plan, plan.name);
        if (plan.planType == AutoClickPlan.TYPE_MANUAL) {
            bar.addView(button(activity, "添加点", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoClickStep step = new AutoClickStep();
                    // A new point appears at the centre of the layer, with 500 ms for both its
                    // delay and its duration.
                    step.x = layer.getWidth() / 2f;
                    step.y = layer.getHeight() / 2f;
                    step.delayAfterMs = 500L;
                    step.durationMs = 500L;
                    plan.steps.add(step);
                    addPoint(activity, layer, plan, step);
                }
            }), 0);
        }
        layer.addView(bar, barParams(activity));
    }

    private void addPoint(Activity activity, FrameLayout layer, final AutoClickPlan plan, final AutoClickStep step) {
        final int size = dp(activity, 40);
        final TextView point = text(activity, "", 12, Color.WHITE);
        point.setGravity(Gravity.CENTER);
        point.setBackground(round(Color.argb(200, 0, 150, 160), size / 2f));
        final String[] kinds = {"点", "双击", "长按"};
        final Runnable label = new Runnable() {
            @Override
            public void run() {
                // The number is the step's 1-based position in the plan. Types above
                // TYPE_LONG_PRESS take that type's label. Translation centres the 40dp circle on
                // the step's point.
                point.setText((plan.steps.indexOf(step) + 1) + kinds[Math.min(step.type, AutoClickStep.TYPE_LONG_PRESS)]);
                point.setTranslationX(step.x - size / 2f);
                point.setTranslationY(step.y - size / 2f);
            }
        };
        point.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;
            private boolean moved;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stores the finger's offset from the point's centre, so the point does
                        // not jump to the finger when a drag starts.
                        downX = event.getRawX() - step.x;
                        downY = event.getRawY() - step.y;
                        moved = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Any MOVE counts as a drag, with no slop. A slight jitter during a tap
                        // therefore moves the point instead of changing its kind.
                        step.x = event.getRawX() - downX;
                        step.y = event.getRawY() - downY;
                        moved = true;
                        label.run();
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (!moved) {
                            // Cycles the kind 0 → 1 → 2 → 0 on each tap that does not move.
                            step.type = (step.type + 1) % 3;
                            label.run();
                        }
                        return true;
                    default:
                        return true;
                }
            }
        });
        layer.addView(point, new FrameLayout.LayoutParams(size, size));
        label.run();
    }

    /**
     * Save, run and cancel; saving returns to the plan list.
     */
    private LinearLayout editorBar(final Activity activity, final FrameLayout layer, final AutoClickPlan plan, String title) {
        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackground(round(Color.argb(230, 47, 49, 49), dp(activity, 18)));
        bar.setPadding(dp(activity, 8), 0, dp(activity, 8), 0);
        // Clickable so that taps on empty parts of the bar are not passed to the recorder's
        // catcher underneath.
        bar.setClickable(true);
        TextView name = text(activity, title, 13, Color.WHITE);
        name.setPadding(dp(activity, 6), dp(activity, 8), dp(activity, 6), dp(activity, 8));
        bar.addView(name);
        bar.addView(button(activity, "保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty plan cannot be saved; the editor stays open.
                if (plan.steps.isEmpty()) {
                    toast(activity, "请至少添加一个点位~");
                    return;
                }
                // The overlay is removed before saving. Returning to the list panel then shows the
                // saved plan.
                remove(layer);
                autoClick.savePlan(activity, plan);
                openAutoClickPanel(activity);
            }
        }));
        bar.addView(button(activity, "运行", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!plan.steps.isEmpty()) {
                    remove(layer);
                }
                runPlan(activity, plan);
            }
        }));
        bar.addView(button(activity, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the editor without calling savePlan.
                remove(layer);
            }
        }));
        return bar;
    }

    private FrameLayout overlay(Activity activity) {
        // Closes the current panel so that the editor layer becomes the activity's only entry in
        // panels.
        detach(activity);
        FrameLayout layer = new FrameLayout(activity);
        decor(activity).addView(layer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        panels.put(activity, layer);
        return layer;
    }

    private FrameLayout.LayoutParams barParams(Activity activity) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = dp(activity, 24);
        return lp;
    }

    /**
     * Replaces the activity's panel with a card holding a title, a close button and the returned
     * body, over a dim layer that closes it when tapped.
     */
    private LinearLayout show(final Activity activity, String title) {
        // Clears the previous panel first, which keeps the one-panel-per-activity rule.
        detach(activity);
        FrameLayout dim = new FrameLayout(activity);
        dim.setBackgroundColor(Color.argb(110, 0, 0, 0));
        // A tap on the dimmed area closes the panel. The card is clickable, so taps inside it
        // never reach the dim layer.
        dim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detach(activity);
            }
        });
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackground(round(Color.WHITE, dp(activity, 12)));
        card.setPadding(dp(activity, 16), dp(activity, 12), dp(activity, 16), dp(activity, 12));
        card.setClickable(true);
        LinearLayout head = new LinearLayout(activity);
        head.setGravity(Gravity.CENTER_VERTICAL);
        head.addView(text(activity, title, 18, DARK), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView close = text(activity, "关闭", 15, GREY);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detach(activity);
            }
        });
        head.addView(close);
        card.addView(head);
        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(body);
        card.addView(scroll);
        // The card is 340dp wide but keeps 16dp on each side. On a 1080 px screen at density 3
        // that is min(1020, 984) = 984 px.
        int width = Math.min(dp(activity, 340), activity.getResources().getDisplayMetrics().widthPixels - dp(activity, 32));
        dim.addView(card, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        decor(activity).addView(dim, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        panels.put(activity, dim);
        return body;
    }

    private interface Action {
        void run(int which);
    }

    private interface NameListener {
        void onName(String name);
    }

    /**
     * Lays the labels out in equal-width cells; each click passes its label's index to action.
     */
    private LinearLayout actions(Activity activity, String[] labels, final Action action) {
        LinearLayout row = new LinearLayout(activity);
        for (int i = 0; i < labels.length; i++) {
            final int which = i;
            TextView item = button(activity, labels[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.run(which);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            lp.setMargins(dp(activity, 2), dp(activity, 2), dp(activity, 2), dp(activity, 6));
            row.addView(item, lp);
        }
        return row;
    }

    private void askName(final Activity activity, String current, final NameListener listener) {
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setText(current);
        new AlertDialog.Builder(activity)
                .setTitle("重命名")
                .setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is trimmed, and a blank result is refused. The dialog still
                        // closes, so the user has to open it again.
                        String name = input.getText().toString().trim();
                        if (name.isEmpty()) {
                            toast(activity, "名称不能为空");
                        } else {
                            listener.onName(name);
                        }
                    }
                })
                .show();
    }

    /**
     * A tap runs onTap; a move past the touch slop drags the view instead.
     */
    private static void makeDraggable(final View view, final Runnable onTap) {
        // Within 6dp of movement a gesture still counts as a tap.
        final int slop = dp(view.getContext(), 6);
        view.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;
            private float startX;
            private float startY;
            private boolean moved;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = v.getTranslationX();
                        startY = v.getTranslationY();
                        moved = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX;
                        float dy = event.getRawY() - downY;
                        // Once past the slop the gesture stays a drag until it ends. The view
                        // follows the finger relative to its translation at DOWN.
                        moved = moved || Math.abs(dx) > slop || Math.abs(dy) > slop;
                        if (moved) {
                            v.setTranslationX(startX + dx);
                            v.setTranslationY(startY + dy);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        // onTap runs only for an UP that never passed the slop.
                        if (!moved) {
                            onTap.run();
                        }
                        return true;
                    default:
                        return true;
                }
            }
        });
    }

    private static ViewGroup decor(Activity activity) {
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    private static void remove(View view) {
        // Does nothing for null or an already detached view, so the detach calls can be repeated.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private static boolean usable(Activity activity) {
        // Checked before building any view, so nothing is attached to a finishing or destroyed
        // activity.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed() && activity.getWindow() != null;
    }

    private static void toast(Activity activity, String message) {
        // Uses the application context, so a message can outlive the activity that showed it.
        Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    private static TextView text(Context context, String value, int sp, int color) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(sp);
        view.setTextColor(color);
        return view;
    }

    private static TextView button(Context context, String value, View.OnClickListener listener) {
        TextView view = text(context, value, 15, TEAL);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(context, 8), dp(context, 8), dp(context, 8), dp(context, 8));
        view.setOnClickListener(listener);
        return view;
    }

    private static LinearLayout.LayoutParams rowParams(Context context) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(context, 6);
        return lp;
    }

    private static GradientDrawable round(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    private static int dp(Context context, float value) {
        // Rounds to whole pixels. At density 2.75, 6dp is 16.5, which becomes 17 px.
        return Math.round(context.getResources().getDisplayMetrics().density * value);
    }
}
