/*
 * Exposes a read-only snapshot of an internal auto-click plan to SDK callers. The package-private
 * constructor copies the plan's identity, type, saved screen size and creation time. It keeps only
 * the number of steps, not the steps themselves.
 */
package com.selroza.toolbox;

public final class AiquAutoClickPlan {

    public static final int TYPE_RECORD = AutoClickPlan.TYPE_RECORD;

    public static final int TYPE_MANUAL = AutoClickPlan.TYPE_MANUAL;

    private final String id;
    private final String name;
    private final int type;
    private final int screenWidth;
    private final int screenHeight;
    private final long createdAt;
    private final int stepCount;

    /**
     * The snapshot does not follow later edits to the source plan; stepCount is fixed when the
     * snapshot is built.
     */
    AiquAutoClickPlan(AutoClickPlan plan) {
        this.id = plan.id;
        this.name = plan.name;
        this.type = plan.planType;
        this.screenWidth = plan.screenWidth;
        this.screenHeight = plan.screenHeight;
        this.createdAt = plan.createdAt;
        this.stepCount = plan.steps.size();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getStepCount() {
        return stepCount;
    }
}
