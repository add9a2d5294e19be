/*
 * setIconShown puts the icon on the content view, and a tap on it runs translateScreen with the
 * renderer itself as the callback. translateScreen copies the first SurfaceView it finds, through
 * PixelCopy on MainThread.handler. It then hands the picture to MainThread.executor, where request
 * posts it and parses the regions. showOverlayInternal posts the result back through
 * MainThread.handler, and drawOverlay lays out the boxes. Each request gets a fresh PendingTask
 * and a bumped index, and together with cancel these make only the newest, uncancelled result
 * reach the screen.
 */
package mitanor.render;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gt.translate.GameTranslationSdk;
import com.gt.translate.core.TranslateCallback;

import mitanor.log.ErrorLog;
import mitanor.util.FileUtil;
import mitanor.util.MainThread;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen translation over the game. A floating icon sits on the game's activity; a tap copies the
 * game's surface (PixelCopy: an engine draws into a SurfaceView, which View.draw leaves empty),
 * sends the picture and the screen translation language to the translation backend, which answers
 * the text regions with their translations, and draws one box per region over the game, in the
 * region's own main colour. A tap on the boxes removes them.
 */
public final class OverlayRenderer implements TranslateCallback {
    /**
     * Held weakly so the renderer does not keep a finished activity alive; every use checks for
     * null and gives up quietly.
     */
    private final WeakReference<Activity> activity;
    /**
     * request appends "gt/translate/screen" to this directly, so the value has to end with a
     * slash.
     */
    private final String backendUrl;
    /**
     * Null while the icon is hidden; setIconShown treats icon != null as the shown state.
     */
    private TextView icon;
    /**
     * The box layer now on the decor view, or null; cancel removes it.
     */
    private View overlay;
    /**
     * The latest request's task, flagged by cancel.
     */
    private PendingTask current;
    /**
     * Bumped on each request; drawOverlay drops a result whose captured number no longer matches.
     */
    private int index;

    /** A text region of the captured picture and its translation. */
    static final class Region {
        final Rect bounds;
        final String text;

        Region(Rect bounds, String text) {
            this.bounds = bounds;
            this.text = text;
        }
    }

    public OverlayRenderer(Activity activity, String backendUrl) {
        this.activity = new WeakReference<>(activity);
        this.backendUrl = backendUrl;
    }

    /** Shows or hides the floating icon; hiding also drops the boxes and a translation in flight. */
    public void setIconShown(boolean shown) {
        Activity a = activity.get();
        // Returns when the icon is already in the asked state, so repeated calls never add a
        // second icon or cancel twice.
        if (a == null || shown == (icon != null)) {
            return;
        }
        ViewGroup content = a.findViewById(android.R.id.content);
        if (!shown) {
            // Removes the boxes and flags the running task before the icon goes, so a result that
            // arrives later draws nothing.
            cancel();
            content.removeView(icon);
            icon = null;
            return;
        }
        icon = new TextView(a);
        icon.setText("译");
        icon.setTextColor(Color.WHITE);
        icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        icon.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.parseColor("#2ACBAF"));
        icon.setBackground(background);
        // The renderer is its own callback, so failures and an empty result end as a toast.
        icon.setOnClickListener(v -> translateScreen(this));
        // 48 dp in pixels; at density 2.75 this is 132 px square.
        int size = (int) (48 * a.getResources().getDisplayMetrics().density);
        content.addView(icon, new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    private void cancel() {
        if (current != null) {
            current.cancelled = true;
        }
        Activity a = activity.get();
        if (overlay != null && a != null) {
            ((ViewGroup) a.getWindow().getDecorView()).removeView(overlay);
        }
        overlay = null;
    }

    void translateScreen(final TranslateCallback callback) {
        Activity a = activity.get();
        SurfaceView game = a == null ? null : findSurface(a.findViewById(android.R.id.content));
        // PixelCopy needs API 24 (N). A gone activity, a missing SurfaceView or one not laid out
        // yet (width 0) fails here, before any earlier request is cancelled.
        if (game == null || game.getWidth() == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            callback.onFailure("无法获取游戏画面");
            return;
        }
        // Only a capture that can start replaces the previous request: its boxes go and its task
        // is flagged.
        cancel();
        final PendingTask task = new PendingTask();
        current = task;
        // drawOverlay compares this with index; a later tap bumps index and makes this request
        // stale.
        final int taskIndex = ++index;
        final int[] at = new int[2];
        // The surface's position in the window. The boxes go on the decor view, but the regions
        // are in surface pixels, so drawOverlay adds this offset.
        game.getLocationInWindow(at);
        // Read at the tap, so a language change made later does not affect this request.
        final String target = GameTranslationSdk.settings().getString(GameTranslationSdk.KEY_SCREEN_TARGET, "");
        // Same size as the surface, so the backend's region coordinates map one to one onto bitmap
        // pixels.
        final Bitmap bitmap = Bitmap.createBitmap(game.getWidth(), game.getHeight(), Bitmap.Config.ARGB_8888);
        PixelCopy.request(game, bitmap, result -> {
            if (result != PixelCopy.SUCCESS) {
                callback.onFailure("无法获取游戏画面");
                return;
            }
            MainThread.executor.execute(() -> {
                try {
                    showOverlayInternal(task, bitmap, request(bitmap, target), callback, at[0], at[1], taskIndex);
                } catch (Exception e) {
                    ErrorLog.log(e, new StringBuilder("screen translation failed: "));
                    String message = e.getMessage();
                    MainThread.handler.post(() -> callback.onFailure(e instanceof IOException && message != null ? message : "翻译失败，请稍后重试"));
                }
            });
        }, MainThread.handler);
    }

    /**
     * Depth-first in child order, returning the first SurfaceView met, so with several surfaces
     * the earliest in the tree wins.
     */
    private static SurfaceView findSurface(View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SurfaceView found = findSurface(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Posts the picture and the target language; answers the regions the backend found. */
    private List<Region> request(Bitmap bitmap, String target) throws Exception {
        // The target is URL-encoded into the query, so for "en" the URL ends in screen?target=en;
        // the body is the raw PNG.
        HttpURLConnection connection = (HttpURLConnection) new URL(backendUrl + "gt/translate/screen?target="
                + URLEncoder.encode(target, "UTF-8")).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        connection.setRequestProperty("Content-Type", "image/png");
        try (OutputStream out = connection.getOutputStream()) {
            // PNG is lossless, so the quality 100 has no effect; the try closes the stream before
            // the reply is read.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // getInputStream throws IOException on an HTTP error status, and its message reaches the
        // toast.
        JSONObject reply = new JSONObject(FileUtil.readString(connection.getInputStream()));
        // Any code other than 1, including a missing one (optInt gives 0), is a refusal; msg, or
        // 翻译失败 without it, becomes the toast.
        if (reply.optInt("code") != 1) {
            throw new IOException(reply.optString("msg", "翻译失败"));
        }
        // regions and each item's x, y, w and h are required, and a missing one throws
        // JSONException, which shows the generic message; a missing target shows as empty text.
        JSONArray items = reply.getJSONArray("regions");
        List<Region> regions = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            int x = item.getInt("x");
            int y = item.getInt("y");
            // w and h are sizes and become right and bottom: x 10, y 20, w 100, h 30 gives
            // Rect(10, 20, 110, 50).
            regions.add(new Region(new Rect(x, y, x + item.getInt("w"), y + item.getInt("h")), item.optString("target")));
        }
        return regions;
    }

    private void showOverlayInternal(PendingTask task, Bitmap bitmap, List<Region> regions, TranslateCallback callback, int offsetX, int offsetY, int index) {
        // Drawing touches views, so the work is posted through MainThread.handler with all that
        // drawOverlay checks, including the task and the index.
        MainThread.handler.post(new OverlayRendererLambda(this, task, bitmap, regions, callback, offsetX, offsetY, index));
    }

    /**
     * On the main thread: unless a newer request or hiding the icon dropped the task, draws each
     * region at its place on the window (region + the surface's offset), filled with the region's
     * main colour, its text in black or white, whichever reads better on it.
     */
    static void drawOverlay(OverlayRenderer renderer, PendingTask task, Bitmap bitmap, List<Region> regions, TranslateCallback callback, int offsetX, int offsetY, int index) {
        Activity a = renderer.activity.get();
        if (task.cancelled || index != renderer.index || a == null) {
            return;
        }
        if (regions.isEmpty()) {
            // Nothing to show: no layer, which would take the game's next tap.
            callback.onSuccess(0);
            return;
        }
        FrameLayout layer = new FrameLayout(a);
        // The layer fills the window and is clickable, so while boxes show, any tap removes them
        // instead of reaching the game.
        layer.setOnClickListener(v -> renderer.cancel());
        for (Region region : regions) {
            Rect box = new Rect(region.bounds);
            // Clips the box in place: a region fully off the picture is skipped, and one partly
            // off shrinks, so x −10 with w 50 becomes 0..40.
            if (!box.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
                continue;
            }
            int[] pixels = new int[box.width() * box.height()];
            // The stride equals the box width, so pixels holds the clipped box row by row.
            bitmap.getPixels(pixels, 0, box.width(), box.left, box.top, box.width(), box.height());
            int color = ColorUtils.dominantColor(pixels, Color.BLACK);
            TextView text = new TextView(a);
            text.setText(region.text);
            text.setBackgroundColor(color);
            // 0.179 is the luminance at which black and white text contrast equally.
            text.setTextColor(ColorUtils.luminance(color) > 0.179 ? Color.BLACK : Color.WHITE);
            // The text is 60% of the box height: a 30 px high box gets 18 px text.
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, box.height() * 0.6f);
            text.setGravity(Gravity.CENTER);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(box.width(), box.height());
            // A box at (10, 20) on a surface at (0, 80) in the window gets margins 10 and 100.
            params.leftMargin = box.left + offsetX;
            params.topMargin = box.top + offsetY;
            layer.addView(text, params);
        }
        ((ViewGroup) a.getWindow().getDecorView()).addView(layer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        renderer.overlay = layer;
        // Reports the backend's region count, which includes regions skipped as off the picture.
        callback.onSuccess(regions.size());
    }

    @Override
    public void onSuccess(int regionCount) {
        // Only an empty result is reported; shown boxes need no message.
        if (regionCount == 0) {
            onFailure("未识别到文字");
        }
    }

    @Override
    public void onFailure(String message) {
        Activity a = activity.get();
        if (a != null) {
            Toast.makeText(a, message, Toast.LENGTH_SHORT).show();
        }
    }
}
