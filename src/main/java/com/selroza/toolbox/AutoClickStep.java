package com.selroza.toolbox;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One step of an auto-click plan. Types: 0 tap, 1 double tap, 2 long press, 3 swipe from (x, y)
 * to (x2, y2), 4 recorded trace. delayAfterMs is the wait before the step runs. The int values are
 * stored in saved plans.
 */
final class AutoClickStep {
    static final int TYPE_TAP = 0;
    static final int TYPE_DOUBLE_TAP = 1;
    static final int TYPE_LONG_PRESS = 2;
    static final int TYPE_SWIPE = 3;
    static final int TYPE_TRACE = 4;

    int type = TYPE_TAP;
    float x;
    float y;
    float x2;
    float y2;
    long durationMs;
    long delayAfterMs;
    final ArrayList<TracePoint> tracePoints = new ArrayList<TracePoint>();

    /**
     * Raw play length in plan time, as AutoClickController plays each type: a recorded trace lasts
     * until its last point.
     */
    long playDurationMs() {
        switch (type) {
            case TYPE_DOUBLE_TAP:
                return 150L;
            case TYPE_LONG_PRESS:
                return Math.max(80L, durationMs);
            case TYPE_SWIPE:
                return Math.max(120L, durationMs);
            case TYPE_TRACE:
                return tracePoints.isEmpty() ? 60L : tracePoints.get(tracePoints.size() - 1).timeMs;
            default:
                return 60L;
        }
    }

    /**
     * A copy with positions scaled from one screen size to another; an unknown size (0) keeps them.
     */
    AutoClickStep scaled(int fromW, int fromH, int toW, int toH) {
        boolean scale = fromW > 0 && fromH > 0 && toW > 0 && toH > 0;
        float sx = scale ? toW / (float) fromW : 1f;
        float sy = scale ? toH / (float) fromH : 1f;
        AutoClickStep out = new AutoClickStep();
        out.type = type;
        out.x = x * sx;
        out.y = y * sy;
        out.x2 = x2 * sx;
        out.y2 = y2 * sy;
        out.durationMs = durationMs;
        out.delayAfterMs = delayAfterMs;
        for (TracePoint point : tracePoints) {
            out.tracePoints.add(new TracePoint(point.action, point.x * sx, point.y * sy, point.timeMs));
        }
        return out;
    }

    JSONObject toJson() throws JSONException {
        JSONObject root = new JSONObject();
        root.put("type", type);
        root.put("x", x);
        root.put("y", y);
        root.put("x2", x2);
        root.put("y2", y2);
        root.put("durationMs", durationMs);
        root.put("delayAfterMs", delayAfterMs);
        JSONArray points = new JSONArray();
        for (TracePoint point : tracePoints) {
            JSONObject item = new JSONObject();
            item.put("action", point.action);
            item.put("x", point.x);
            item.put("y", point.y);
            item.put("timeMs", point.timeMs);
            points.put(item);
        }
        root.put("tracePoints", points);
        return root;
    }

    /**
     * A null root gives a default step (a tap at 0, 0).
     */
    static AutoClickStep fromJson(JSONObject root) {
        AutoClickStep step = new AutoClickStep();
        if (root == null) {
            return step;
        }
        step.type = root.optInt("type", TYPE_TAP);
        step.x = (float) root.optDouble("x", 0);
        step.y = (float) root.optDouble("y", 0);
        step.x2 = (float) root.optDouble("x2", 0);
        step.y2 = (float) root.optDouble("y2", 0);
        step.durationMs = root.optLong("durationMs", 0L);
        step.delayAfterMs = root.optLong("delayAfterMs", 0L);
        JSONArray points = root.optJSONArray("tracePoints");
        for (int i = 0; points != null && i < points.length(); i++) {
            JSONObject item = points.optJSONObject(i);
            if (item != null) {
                step.tracePoints.add(new TracePoint(item.optInt("action"), (float) item.optDouble("x", 0),
                        (float) item.optDouble("y", 0), item.optLong("timeMs")));
            }
        }
        return step;
    }

    /**
     * One recorded touch: its action and screen position, timed from the gesture's DOWN.
     */
    static final class TracePoint {
        final int action;
        final float x;
        final float y;
        final long timeMs;

        TracePoint(int action, float x, float y, long timeMs) {
            this.action = action;
            this.x = x;
            this.y = y;
            this.timeMs = timeMs;
        }

        TracePoint copy() {
            return new TracePoint(action, x, y, timeMs);
        }
    }
}
