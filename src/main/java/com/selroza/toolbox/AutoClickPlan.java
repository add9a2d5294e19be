/*
 * Models one auto-click plan: its steps, its loop and start settings, and the screen size the
 * steps were made on. create builds a plan and captures the current display size. toJson and
 * fromJson store and restore it, and copyForScreen rebuilds it for the current display by scaling
 * each step from the saved size. The timing helpers add up step delays and play durations to give
 * offsets within a single loop pass.
 */
package com.selroza.toolbox;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AutoClickPlan {
    static final int TYPE_RECORD = 0;
    static final int TYPE_MANUAL = 1;

    static final int LOOP_INFINITE = 0;
    static final int LOOP_CUSTOM = 1;

    static final int RUN_NOW = 0;
    static final int RUN_AT_TIME = 1;
    static final int RUN_COUNTDOWN = 2;

    /**
     * Each new instance gets a fresh random id. copyForScreen and fromJson overwrite it, so a
     * copied or restored plan keeps its identity.
     */
    String id = UUID.randomUUID().toString();
    String name = "默认方案";
    int planType = TYPE_MANUAL;

    int screenWidth;
    int screenHeight;
    int loopType = LOOP_INFINITE;
    int loopCount = 1;
    long loopGapMs = 300;

    int runType = RUN_NOW;
    int hour;
    int minute;
    int second;
    long tailWaitMs;
    long createdAt = System.currentTimeMillis();

    final ArrayList<AutoClickStep> steps = new ArrayList<AutoClickStep>();

    static AutoClickPlan create(Context context, int planType, String name) {
        AutoClickPlan plan = new AutoClickPlan();
        plan.planType = planType;
        // A null or blank name falls back to the default name; any other name is stored trimmed.
        plan.name = name == null || name.trim().isEmpty() ? "默认方案" : name.trim();
        plan.captureScreen(context);
        return plan;
    }

    /**
     * A null context leaves the size as it was, which is 0 by 0 for a new plan.
     */
    void captureScreen(Context context) {
        if (context == null) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * The copy keeps id and createdAt and takes the current display size. Each step is passed
     * through scaled with the old and the new sizes. Unlike captureScreen, this method needs a
     * non-null context.
     */
    AutoClickPlan copyForScreen(Context context) {
        AutoClickPlan plan = new AutoClickPlan();
        plan.id = id;
        plan.name = name;
        plan.planType = planType;
        plan.loopType = loopType;
        plan.loopCount = loopCount;
        plan.loopGapMs = loopGapMs;
        plan.runType = runType;
        plan.hour = hour;
        plan.minute = minute;
        plan.second = second;
        plan.createdAt = createdAt;
        plan.tailWaitMs = tailWaitMs;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        plan.screenWidth = metrics.widthPixels;
        plan.screenHeight = metrics.heightPixels;
        for (AutoClickStep step : steps) {
            plan.steps.add(step.scaled(screenWidth, screenHeight, plan.screenWidth, plan.screenHeight));
        }
        return plan;
    }

    boolean aspectDiffers(Context context) {
        // An unknown saved size, such as the 0 that fromJson uses when the size keys are missing,
        // counts as matching.
        if (context == null || screenWidth <= 0 || screenHeight <= 0) {
            return false;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float savedAspect = (float) screenWidth / screenHeight;
        float currentAspect = (float) metrics.widthPixels / metrics.heightPixels;
        // A saved 1080x2400 screen gives 0.45 and a current 1080x1920 screen gives 0.5625. The
        // difference of 0.1125 is within 0.12, so the result is false; a rotated 2400x1080 screen
        // gives true.
        return Math.abs(savedAspect - currentAspect) > 0.12f;
    }

    String planTypeName() {
        return planType == TYPE_RECORD ? "录制" : "手动";
    }

    /**
     * Each step adds its delay, with negatives counted as 0, and its play duration, with at least
     * 1 ms. Delays 100 and 200 with durations 50 and 0 give 351, and a 500 ms tailWaitMs makes
     * 851. loopGapMs is not included.
     */
    long totalLoopDurationMs() {
        long total = 0L;
        for (AutoClickStep step : steps) {
            total += Math.max(0L, step.delayAfterMs);
            total += Math.max(1L, step.playDurationMs());
        }
        return total + Math.max(0L, tailWaitMs);
    }

    /**
     * Sums only the steps before stepIndex. An index past the end counts every step and a negative
     * index gives 0; with the steps above, index 1 gives 150.
     */
    long elapsedBeforeStepWait(int stepIndex) {
        long total = 0L;
        for (int i = 0; i < stepIndex && i < steps.size(); i++) {
            AutoClickStep step = steps.get(i);
            total += Math.max(0L, step.delayAfterMs);
            total += Math.max(1L, step.playDurationMs());
        }
        return total;
    }

    long elapsedBeforeStepRun(int stepIndex) {
        // An out-of-range index has no step of its own, so no delay is added. For index 1 above,
        // the result is 150 plus that step's 200, which is 350.
        if (stepIndex < 0 || stepIndex >= steps.size()) {
            return elapsedBeforeStepWait(stepIndex);
        }
        return elapsedBeforeStepWait(stepIndex) + Math.max(0L, steps.get(stepIndex).delayAfterMs);
    }

    JSONObject toJson() throws JSONException {
        JSONObject root = new JSONObject();
        root.put("id", id);
        root.put("name", name);
        root.put("planType", planType);
        root.put("screenWidth", screenWidth);
        root.put("screenHeight", screenHeight);
        root.put("loopType", loopType);
        root.put("loopCount", loopCount);
        root.put("loopGapMs", loopGapMs);
        root.put("runType", runType);
        root.put("hour", hour);
        root.put("minute", minute);
        root.put("second", second);
        root.put("createdAt", createdAt);
        root.put("tailWaitMs", tailWaitMs);

        JSONArray stepArray = new JSONArray();
        for (AutoClickStep step : steps) {
            stepArray.put(step.toJson());
        }
        root.put("steps", stepArray);
        return root;
    }

    static AutoClickPlan fromJson(JSONObject root) {
        AutoClickPlan plan = new AutoClickPlan();
        // A null root returns a fresh plan with a new id. Otherwise missing keys fall back to the
        // field defaults, except that the screen size becomes 0 and createdAt becomes the current
        // time.
        if (root == null) {
            return plan;
        }
        plan.id = root.optString("id", plan.id);
        plan.name = root.optString("name", plan.name);
        plan.planType = root.optInt("planType", TYPE_MANUAL);
        plan.screenWidth = root.optInt("screenWidth", 0);
        plan.screenHeight = root.optInt("screenHeight", 0);
        plan.loopType = root.optInt("loopType", LOOP_INFINITE);
        plan.loopCount = root.optInt("loopCount", 1);
        plan.loopGapMs = root.optLong("loopGapMs", 300);
        plan.runType = root.optInt("runType", RUN_NOW);
        plan.hour = root.optInt("hour", 0);
        plan.minute = root.optInt("minute", 0);
        plan.second = root.optInt("second", 0);
        plan.createdAt = root.optLong("createdAt", System.currentTimeMillis());
        plan.tailWaitMs = root.optLong("tailWaitMs", 0L);

        JSONArray stepArray = root.optJSONArray("steps");
        if (stepArray != null) {
            for (int i = 0; i < stepArray.length(); i++) {
                plan.steps.add(AutoClickStep.fromJson(stepArray.optJSONObject(i)));
            }
        }
        return plan;
    }

    static JSONArray toJsonArray(List<AutoClickPlan> plans) throws JSONException {
        JSONArray array = new JSONArray();
        // A null list gives an empty array rather than an exception.
        if (plans == null) {
            return array;
        }
        for (AutoClickPlan plan : plans) {
            array.put(plan.toJson());
        }
        return array;
    }
}
