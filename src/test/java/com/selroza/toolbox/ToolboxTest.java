/*
 * Exercises the toolbox end to end under Robolectric. Each test calls start(), which serves a
 * speed config through StandInServer and launches a game through TestApp. The test then drives
 * AndroidToolbox and AiquToolboxBridge through their static calls and through the views they add.
 * UI work posted to the main looper runs only when idle() moves the looper's clock, so every touch
 * or click helper idles afterwards. Views are found by their shown text, so the checks rely on the
 * panels' exact labels and on the order of children in the views they build.
 */
package com.selroza.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;

import com.google.gson.JsonObject;
import com.ralvarex.TestApp;
import com.selroza.sdk.toolbox.AiquToolboxBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import standin.StandInServer;
import standin.ToolboxApi;

/** The toolbox as the game has it after SDK init: started from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class ToolboxTest {

    /**
     * Key under which ToolboxApi serves the config; clearing it with a null config uses the same
     * key.
     */
    private static final String PACKAGE = "com.almevio.wsdk";

    /**
     * Begins every test in a known state: a new server, a config of {"speedMode": mode,
     * "maxSpeed": maxSpeed}, a started game, and speed switched off, because AndroidToolbox keeps
     * its state in static calls that can carry over from an earlier test.
     */
    private static TestApp.Game start(String mode, double maxSpeed) throws Exception {
        JsonObject config = new JsonObject();
        config.addProperty("speedMode", mode);
        config.addProperty("maxSpeed", maxSpeed);
        StandInServer server = TestApp.startServer();
        ToolboxApi.set(PACKAGE, config);
        TestApp.Game game = TestApp.startGame(server);
        // The config arrives after the game starts, so this waits until the toolbox reports the
        // mode; mode must be a SpeedMode constant name, or valueOf throws inside the condition.
        TestApp.await(() -> AndroidToolbox.getSpeedMode() == SpeedMode.valueOf(mode));
        AndroidToolbox.stopSpeed();
        return game;
    }

    @Test
    public void configFromTheServerSetsModeAndMaxAndABadOrMissingOneKeepsIt() throws Exception {
        TestApp.Game game = start("NATIVE_TIME_HOOK", 3.0);
        // With maxSpeed 3.0 a request for 8 is held to 3.0.
        AndroidToolbox.setSpeed(8f);
        assertEquals(3.0f, AndroidToolbox.getSpeed(), 0f);

        // First the server answers with no config, then the server is gone; neither reload may
        // change the mode or the 3.0 cap.
        ToolboxApi.set(PACKAGE, null);
        AndroidToolbox.reloadRemoteConfig();
        game.server.stop();
        AndroidToolbox.reloadRemoteConfig();
        // Sleeping gives work off the main thread real time to finish, which idle() alone does
        // not; idle then runs whatever it posted back.
        Thread.sleep(500);
        idle(100);
        assertEquals(SpeedMode.NATIVE_TIME_HOOK, AndroidToolbox.getSpeedMode());
        AndroidToolbox.setSpeed(8f);
        assertEquals(3.0f, AndroidToolbox.getSpeed(), 0f);
    }

    @Test
    public void speedMovesToolboxTimeAndTellsListenersAndTheBlockedModeRefuses() throws Exception {
        TestApp.Game game = start("H5_JS_TIME", 10.0);
        List<String> heard = new ArrayList<>();
        // Each call is recorded as speed and enabled flag, so the list also shows the order of
        // calls.
        SpeedStateListener listener = (speed, enabled) -> heard.add(speed + " " + enabled);
        AndroidToolbox.addSpeedStateListener(listener);
        // Speed is kept to one decimal: 2.34 is reported as 2.3, and this call already notifies
        // the listener with enabled false.
        AndroidToolbox.setSpeed(2.34f);
        long nanos = ToolboxTime.nanoTime();
        assertTrue(AiquToolboxBridge.startSpeed());
        // Turning speed on must not make the toolbox clock jump; 0.2 s of drift is tolerated.
        assertEquals(0, ToolboxTime.nanoTime() - nanos, 200_000_000);
        long virtual = ToolboxTime.elapsedRealtime();
        long real = SystemClock.elapsedRealtime();
        // idle moves SystemClock by exactly 1000 ms; at 2.3x the toolbox clock gains 1000 * 2.3 =
        // 2300 ms, within 2.
        idle(1000);
        assertEquals(1000, SystemClock.elapsedRealtime() - real);
        assertEquals(2300, ToolboxTime.elapsedRealtime() - virtual, 2);
        assertEquals(2300, ToolboxTime.deltaMillis(1000), 2);
        assertTrue(AiquToolboxBridge.stopSpeed());
        // With speed off, deltaMillis passes the real interval through unchanged.
        assertEquals(1000, ToolboxTime.deltaMillis(1000));
        AndroidToolbox.removeSpeedStateListener(listener);
        assertEquals(List.of("2.3 false", "2.3 true", "2.3 false"), heard);

        // The accelerator panel drives the same clock.
        AndroidToolbox.openAcceleratorPanel(game.activity);
        SeekBar bar = find(game.activity, SeekBar.class);
        // The seek bar opens at progress 13 for the current speed of 2.3.
        assertEquals(13, bar.getProgress());
        click(game.activity, "开始加速");
        assertTrue(AndroidToolbox.isSpeedEnabled());
        click(game.activity, "停止加速");
        assertFalse(AndroidToolbox.isSpeedEnabled());

        // A new game in the blocked mode refuses speed both through the bridge and through the
        // panel button, and shows a toast instead.
        game = start("REPACK_BLOCKED", 10.0);
        assertFalse(AiquToolboxBridge.startSpeed());
        AndroidToolbox.openAcceleratorPanel(game.activity);
        click(game.activity, "开始加速");
        assertFalse(AndroidToolbox.isSpeedEnabled());
        assertEquals("当前游戏不支持加速", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toolboxPanelAndEachFeaturePanelOpen() throws Exception {
        Activity activity = start("H5_JS_TIME", 10.0).activity;
        // Tapping the floating icon opens the toolbox panel; each feature label then opens its own
        // panel, which must show exactly one close view and its own label, before the icon is
        // tapped again.
        assertTrue(AndroidToolbox.openToolboxFloatingIcon(activity));
        tap(views(activity, "工具箱").get(0));
        for (String feature : new String[]{"加速器", "连点器", "小窗", "录屏"}) {
            click(activity, feature);
            assertTrue(feature, views(activity, "关闭").size() == 1 && !views(activity, feature).isEmpty());
            tap(views(activity, "工具箱").get(0));
        }
        // After the loop only the toolbox panel's own entry shows the label, so the feature panels
        // did not stay stacked.
        assertEquals(1, views(activity, "加速器").size());
        click(activity, "关闭");
        assertTrue(views(activity, "加速器").isEmpty());
    }

    @Test
    public void aRecordingShowsInTheListAndRenamesDeletesAndSaves() throws Exception {
        Activity activity = start("H5_JS_TIME", 10.0).activity;
        assertTrue(AndroidToolbox.openScreenRecordFloating(activity));
        // The floating recorder is already open, so a second open through the bridge gives false.
        assertFalse(AiquToolboxBridge.openScreenRecordFloating(activity));
        // The label itself is not the touch target; its parent is.
        tap((View) views(activity, "● 录屏").get(0).getParent());
        idle(0);
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNotNull(consent.getComponent());
        // A refused capture consent ends with a toast and nothing started.
        shadowOf(activity).receiveResult(consent, Activity.RESULT_CANCELED, null);
        assertEquals("录屏已取消", ShadowToast.getTextOfLatestToast());
        tap((View) views(activity, "● 录屏").get(0).getParent());
        idle(0);
        consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, new Intent());
        // After consent the recording service is started; under Robolectric a started service is
        // only recorded and never created, so recording does not begin.
        assertEquals(ScreenRecordService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        assertFalse(AndroidToolbox.isScreenRecording());

        // A file placed by this name in the folder that the listing reads makes the listing show
        // it.
        File dir = new File(activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "aiqu_screen_record");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "20240101_120000.mp4"))) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        // Quality 2 is accepted and 3 is refused.
        assertTrue(AiquToolboxBridge.setScreenRecordQuality(2));
        assertFalse(AiquToolboxBridge.setScreenRecordQuality(3));
        List<AiquScreenRecordVideo> videos = AiquToolboxBridge.getScreenRecordVideos();
        assertEquals("20240101_120000.mp4", videos.get(0).getFileName());
        // Renaming keeps the extension: "boss" becomes boss.mp4. The video is fetched again
        // because its path changed.
        assertTrue(AiquToolboxBridge.renameScreenRecordVideo(videos.get(0), "boss"));
        AiquScreenRecordVideo video = AiquToolboxBridge.getScreenRecordVideos().get(0);
        assertEquals("boss.mp4", video.getFileName());
        // A blank name is refused, and so is a path outside the recordings folder.
        assertFalse(AndroidToolbox.renameScreenRecordVideo(video.getFilePath(), " "));
        assertFalse(AndroidToolbox.deleteScreenRecordVideo("/etc/hostname"));

        AndroidToolbox.openScreenRecordPanel(activity);
        click(activity, "保存");
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        click(activity, "播放");
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // Playing opens a viewer with a content: URI rather than a file path.
        assertEquals("content", play.getData().getScheme());
        assertTrue(AiquToolboxBridge.deleteScreenRecordVideo(video));
        assertTrue(AiquToolboxBridge.getScreenRecordVideos().isEmpty());
    }

    @Test
    public void miniWindowOpensOnTheGameViewResizesHidesExpandsAndCloses() throws Exception {
        Activity activity = start("H5_JS_TIME", 10.0).activity;
        SurfaceView game = find(activity, SurfaceView.class);
        ViewGroup gameLayout = (ViewGroup) game.getParent();

        // Without overlay permission the window does not open; a dialog appears instead, and its
        // button leads to the system overlay settings.
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(AndroidToolbox.openMiniWindow(activity));
        View settings = views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去设置").get(0);
        settings.performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());

        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(AndroidToolbox.openMiniWindow(activity));
        // Opening moves the game's SurfaceView into a GameViewContainer. The lookups below rely on
        // child positions: container inside body, body inside root, with the touch layer at body
        // index 1 and the controls at body index 2.
        assertTrue(game.getParent() instanceof GameViewContainer);
        ViewGroup body = (ViewGroup) ((View) game.getParent()).getParent();
        ViewGroup root = (ViewGroup) body.getParent();
        View touch = body.getChildAt(1);
        int width = body.getLayoutParams().width;
        // Spreading two fingers on the touch layer must widen the body's layout width.
        pinch(touch);
        assertTrue(body.getLayoutParams().width > width);

        // Dragging far left makes root's third child visible; clicking it hides that child again
        // and leaves the controls shown.
        drag(touch, -2000, 0);
        assertEquals(View.VISIBLE, root.getChildAt(2).getVisibility());
        root.getChildAt(2).performClick();
        assertEquals(View.GONE, root.getChildAt(2).getVisibility());
        ViewGroup controls = (ViewGroup) body.getChildAt(2);
        assertEquals(View.VISIBLE, controls.getVisibility());
        // Both control buttons, index 1 here and index 0 below, put the game view back into its
        // own layout.
        controls.getChildAt(1).performClick();
        assertEquals(gameLayout, game.getParent());

        assertTrue(AndroidToolbox.openMiniWindow(activity));
        tap(touch);
        controls = (ViewGroup) ((ViewGroup) ((View) game.getParent()).getParent()).getChildAt(2);
        controls.getChildAt(0).performClick();
        assertEquals(gameLayout, game.getParent());
        // No window is open any more, so close reports false.
        assertFalse(AndroidToolbox.closeMiniWindow());
    }

    @Test
    public void theMiniWindowTakesAGlGameViewAndAWebGameClosedBehindStaysPaused() throws Exception {
        Activity activity = start("H5_JS_TIME", 10.0).activity;
        SurfaceView surface = find(activity, SurfaceView.class);
        ViewGroup gameLayout = (ViewGroup) surface.getParent();
        // With the original SurfaceView hidden, the window is expected to take the GL view added
        // below.
        surface.setVisibility(View.GONE);
        ShadowSettings.setCanDrawOverlays(true);

        // As on a device, the GL view's surface goes when the view leaves its window.
        GLSurfaceView gl = new GLSurfaceView(activity) {
            @Override
            protected void onDetachedFromWindow() {
                super.onDetachedFromWindow();
                // The callback list is copied, so a callback that unregisters itself during
                // surfaceDestroyed does not break the loop.
                for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(this).getFakeSurfaceHolder().getCallbacks())) {
                    callback.surfaceDestroyed(getHolder());
                }
            }
        };
        gl.setRenderer(new GLSurfaceView.Renderer() {
            public void onSurfaceCreated(GL10 unused, EGLConfig config) {
            }

            public void onSurfaceChanged(GL10 unused, int width, int height) {
            }

            public void onDrawFrame(GL10 unused) {
            }
        });
        // The GL view must go into the window and come back to the same layout when the window
        // closes.
        gameLayout.addView(gl);
        assertTrue(AndroidToolbox.openMiniWindow(activity));
        assertTrue(gl.getParent() instanceof GameViewContainer);
        assertTrue(AndroidToolbox.closeMiniWindow());
        assertEquals(gameLayout, gl.getParent());
        gameLayout.removeView(gl);

        // Closed within 2.5 s of going behind, the web game is not woken again afterwards.
        boolean[] paused = new boolean[1];
        gameLayout.addView(new WebView(activity) {
            @Override
            public void onResume() {
                paused[0] = false;
            }

            @Override
            public void onPause() {
                paused[0] = true;
            }
        });
        // The window is closed 1000 ms after opening, inside the 2.5 s span. The 3000 ms idle that
        // follows runs past that span, so a late resume would show up as paused[0] being false.
        assertTrue(AndroidToolbox.openMiniWindow(activity));
        idle(1000);
        assertTrue(AndroidToolbox.closeMiniWindow());
        idle(3000);
        assertTrue(paused[0]);
    }

    @Test
    public void anAutoClickPlanIsMadeSavedListedRenamedRunPausedAndStopped() throws Exception {
        Activity activity = start("H5_JS_TIME", 10.0).activity;
        List<Integer> taps = new ArrayList<>();
        // List.add returns true, so this listener consumes every touch and records only the
        // action.
        find(activity, SurfaceView.class).setOnTouchListener((v, event) -> taps.add(event.getActionMasked()));
        // Plans stored by earlier tests would change the count of 2 and the listed names.
        for (AiquAutoClickPlan plan : AndroidToolbox.getAutoClickPlans()) {
            AndroidToolbox.deleteAutoClickPlan(plan.getId());
        }

        // Recording: the player's touches reach the game and become the plan.
        assertTrue(AndroidToolbox.createAutoClickPlan(activity, AiquAutoClickPlan.TYPE_RECORD));
        idle(100);
        // The touch catcher is found by position: the first child of the grandparent of the save
        // view.
        View catcher = ((ViewGroup) views(activity, "保存").get(0).getParent().getParent()).getChildAt(0);
        tap(catcher);
        // A recorded tap must still reach the game as one down and one up.
        assertEquals(List.of(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP), taps);
        click(activity, "保存");

        assertTrue(AndroidToolbox.createAutoClickPlan(activity, AiquAutoClickPlan.TYPE_MANUAL));
        idle(100);
        click(activity, "添加点");
        // The manual point is dragged 180 px down before saving.
        drag(views(activity, "1点").get(0), 0, 180);
        click(activity, "保存");
        List<AiquAutoClickPlan> plans = AndroidToolbox.getAutoClickPlans();
        assertEquals(2, plans.size());
        // The manual plan, made second, comes first, so the list shows the newest plan first.
        assertEquals(1, plans.get(0).getStepCount());
        assertTrue(AndroidToolbox.renameAutoClickPlan(plans.get(0).getId(), "日常"));
        AndroidToolbox.openAutoClickPanel(activity);
        assertFalse(views(activity, "日常（手动，1步）").isEmpty());
        assertFalse(views(activity, "录制方案1（录制，1步）").isEmpty());

        taps.clear();
        click(activity, "运行");
        assertTrue(AndroidToolbox.isAutoClickRunning());
        idle(1500);
        // In 1500 ms the plan must have played at least two full taps, which is four events.
        assertTrue(taps.size() >= 4);
        click(activity, "暂停");
        // While paused the event count must not move; resuming must add to it.
        int count = taps.size();
        idle(1500);
        assertEquals(count, taps.size());
        assertFalse(views(activity, "继续").isEmpty());
        click(activity, "继续");
        idle(1500);
        assertTrue(taps.size() > count);
        click(activity, "停止");
        assertFalse(AndroidToolbox.isAutoClickRunning());
        // Stopping removes both the pause and the continue buttons.
        assertTrue(views(activity, "继续").isEmpty() && views(activity, "暂停").isEmpty());
    }

    @Test
    public void aDoubleTapPlayedFasterLiftsEachPressBeforeTheNext() throws Exception {
        Activity activity = start("H5_JS_TIME", 10.0).activity;
        List<Integer> taps = new ArrayList<>();
        find(activity, SurfaceView.class).setOnTouchListener((v, event) -> taps.add(event.getActionMasked()));
        assertTrue(AndroidToolbox.createAutoClickPlan(activity, AiquAutoClickPlan.TYPE_MANUAL));
        idle(100);
        click(activity, "添加点");
        drag(views(activity, "1点").get(0), 0, 180);
        // Tapping the point after moving it is what makes the plan the double tap of this test's
        // name.
        tap(views(activity, "1点").get(0));
        click(activity, "运行");
        // Each click needs the speed button to show the next label, so the speed goes from 1.0 to
        // 1.5 to 2.0.
        click(activity, "x1.0");
        click(activity, "x1.5");
        click(activity, "x2.0");
        idle(1500);
        assertTrue(taps.size() >= 4);
        // Events must alternate down and up from the first one, so no press starts before the
        // previous one is lifted, even at 2.0x.
        for (int i = 0; i < taps.size(); i++) {
            assertEquals(i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, (int) taps.get(i));
        }
        click(activity, "停止");
    }

    private static void idle(long ms) {
        // Runs the main-looper tasks that fall due within ms and advances SystemClock by that
        // amount; idle(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static List<View> views(Activity activity, String text) {
        return views(activity.getWindow().getDecorView(), text);
    }

    private static List<View> views(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matching is case-insensitive and by containment, so a label also matches longer texts
        // that contain it, for example "加速器" inside a longer title.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // isShown is false if the view or any ancestor is not visible, so hidden panels that are
        // still in the tree drop out.
        found.removeIf(v -> !v.isShown());
        return found;
    }

    private static void click(Activity activity, String text) {
        List<View> found = views(activity, text);
        assertFalse("no view shows " + text, found.isEmpty());
        // When several views match, the last one in tree order is clicked, which is usually the
        // most recently added panel.
        found.get(found.size() - 1).performClick();
        idle(0);
    }

    private static <T extends View> T find(Activity activity, Class<T> type) {
        ArrayList<View> all = new ArrayList<>();
        all.add(activity.getWindow().getDecorView());
        // Breadth-first search from the decor view: the first match at the shallowest depth wins.
        for (int i = 0; i < all.size(); i++) {
            View view = all.get(i);
            if (type.isInstance(view)) return type.cast(view);
            if (view instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) all.add(((ViewGroup) view).getChildAt(c));
            }
        }
        // The name is never null, so this always fails with the class name as its message when no
        // view matches.
        assertNull(type.getName());
        return null;
    }

    /** A tap low in the view's middle (on a full-screen view: below the game's controls). */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() * 0.9f;
        // Both events carry the same down time, and the up comes 50 ms later.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }

    private static void drag(View view, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        // Coordinates are local to the view: the drag starts at (20, 20) and makes the whole move
        // in one step.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 20 + dx, 20 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 20 + dx, 20 + dy, 0));
        idle(0);
    }

    /** Two fingers spreading apart. */
    private static void pinch(View view) {
        long now = SystemClock.uptimeMillis();
        // Finger 1 goes down as pointer index 1, which the action must carry in its index bits.
        view.dispatchTouchEvent(fingers(now, now, MotionEvent.ACTION_DOWN, 1, 100));
        view.dispatchTouchEvent(fingers(now, now + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, one every 16 ms, each adding 30 to the spread: the gap between the
            // fingers grows from 2 * 100 = 200 to 2 * 400 = 800 px.
            view.dispatchTouchEvent(fingers(now, now + 10 + 16L * i, MotionEvent.ACTION_MOVE, 2, 100 + 30 * i));
        }
        view.dispatchTouchEvent(fingers(now, now + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 400));
        view.dispatchTouchEvent(fingers(now, now + 210, MotionEvent.ACTION_UP, 1, 400));
        idle(0);
    }

    private static MotionEvent fingers(long down, long time, int action, int count, float spread) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits spread px left of x = 500 and pointer 1 sits spread px right of it;
            // with count 1 only pointer 0 exists.
            coords[i].x = 500 + (i == 0 ? -spread : spread);
            coords[i].y = 500;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, time, action, count, props, coords, 0, 0, 1, 1, 0, 0,
                android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
