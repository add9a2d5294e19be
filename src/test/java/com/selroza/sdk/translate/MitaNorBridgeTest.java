/*
 * Drives MitaNorBridge from a running game under Robolectric with native graphics and checks two
 * features. The first is the automatic translation language, which takes effect only after
 * restartGame relaunches the splash activity and kills the process. The second is the floating
 * icon, which reads the game's surface, gets text boxes from the screen-translation backend and
 * lays them over the decor view. Each test starts the game through TestApp.startGame and inspects
 * its label, image and decor children. The helpers find the icon, find views by text or type, and
 * send taps through the window.
 */
package com.selroza.sdk.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvarex.AppActivity;
import com.ralvarex.SplashActivity;
import com.ralvarex.TestApp;
import com.ralvarex.game.QuestionnaireActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MitaNorBridgeTest {

    /**
     * Each call launches a fresh game activity. The tests call it again to see state that outlives
     * a restart, such as the stored language or whether the icon is enabled.
     */
    private static AppActivity start() throws Exception {
        return TestApp.startGame().activity;
    }

    @Test
    public void choosingTheAutoLanguageStoresItAndTheRestartedGameShowsThePatchsTextFontAndImage() throws Exception {
        AppActivity game = start();
        // With no language chosen, the label shows the game's own text in its own proportional
        // font, where a narrow "i" and a wide "W" differ by more than half a pixel.
        assertNull(MitaNorBridge.getAutoTranslateTargetLanguage());
        assertEquals("开始游戏", game.label.getText().toString());
        Paint own = game.label.getPaint();
        assertNotEquals(own.measureText("i"), own.measureText("W"), 0.5f);
        assertTrue(game.image.getDrawable() instanceof ColorDrawable);
        // The setter normalises the tag, so "en_us" is read back as "en-US", with a hyphen and an
        // uppercase region.
        MitaNorBridge.setAutoTranslateTargetLanguage("en_us");
        assertEquals("en-US", MitaNorBridge.getAutoTranslateTargetLanguage());
        // Only this last choice, "en", is expected to reach the restarted game.
        MitaNorBridge.setAutoTranslateTargetLanguage("en");
        MitaNorBridge.restartGame(game);

        // restartGame does not restart in place. It starts SplashActivity with
        // FLAG_ACTIVITY_CLEAR_TASK and kills the current process, so the patch is applied from a
        // clean launch.
        Intent restart = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        game = start();
        assertEquals("en", MitaNorBridge.getAutoTranslateTargetLanguage());
        assertEquals("Start Game", game.label.getText().toString());
        Paint patched = game.label.getPaint();  // the patch's font is monospaced
        // In a monospaced font every glyph has the same advance, so "i" and "W" measure equal
        // within 0.01.
        assertEquals(patched.measureText("i"), patched.measureText("W"), 0.01f);
        // The image changes from the game's ColorDrawable to the patch's bitmap, which is 160
        // pixels wide.
        assertEquals(160, ((BitmapDrawable) game.image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void floatingIconTapDrawsTheBackendsBoxesOverTheGame() throws Exception {
        AppActivity game = start();
        MitaNorBridge.setFloatingToolEnabled(game, true);
        TextView icon = icon(game);
        assertNotNull(icon);

        // the engine's picture: a blue label on white
        SurfaceView surface = find(game.getWindow().getDecorView(), SurfaceView.class);
        // The picture is white except for a blue rectangle from (40,100) to (240,140). clipRect
        // limits the second drawColor to that 200 by 40 area.
        Bitmap picture = Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.WHITE);
        canvas.clipRect(40, 100, 240, 140);
        canvas.drawColor(Color.BLUE);

        // With no screen-translation language set, tapping the icon only shows a toast and reads
        // nothing.
        icon.performClick();
        TestApp.await(() -> "请先选择翻译语言".equals(ShadowToast.getTextOfLatestToast()));

        // a picture with no text: a toast, and the game's next tap reaches the game
        MitaNorBridge.setScreenTranslateTargetLanguage("en");
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        // The decor's child count before any translation; an overlay is recognised as the child
        // added at this index.
        int layers = decor.getChildCount();
        // A plain white background gives the backend no text, so no overlay is added and the count
        // stays at layers.
        surface.setBackground(new ColorDrawable(Color.WHITE));
        icon.performClick();
        TestApp.await(() -> "未识别到文字".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(layers, decor.getChildCount());
        // The tap goes through the decor and reaches the game's button, which starts
        // QuestionnaireActivity, so nothing is left intercepting touches.
        tap(decor, find(decor, "问卷"));
        assertEquals(QuestionnaireActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        surface.setBackground(new BitmapDrawable(game.getResources(), picture));
        icon.performClick();
        TestApp.await(() -> decor.getChildCount() > layers);
        // The overlay is the first child added after the original layers.
        ViewGroup overlay = (ViewGroup) decor.getChildAt(layers);
        assertEquals(1, overlay.getChildCount());
        TextView box = (TextView) overlay.getChildAt(0);
        // One box is made for the single blue region, carrying the backend's text "[en] 1".
        assertEquals("[en] 1", box.getText().toString());
        int[] at = new int[2];
        surface.getLocationInWindow(at);
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) box.getLayoutParams();
        // Boxes are placed in window coordinates: the surface's window offset plus the region's
        // left 40 and top 100, with width 240 − 40 = 200.
        assertEquals(at[0] + 40, place.leftMargin);
        assertEquals(at[1] + 100, place.topMargin);
        assertEquals(200, place.width);
        // The box takes the region's colour, blue, as its background and draws its text in white.
        assertEquals(Color.BLUE, ((ColorDrawable) box.getBackground()).getColor());
        assertEquals(Color.WHITE, box.getCurrentTextColor());

        // Clicking the overlay removes it, and the decor returns to its original child count.
        overlay.performClick();
        assertEquals(layers, decor.getChildCount());

        // The enabled setting persists, so a newly started game shows the icon. After it is
        // disabled, the next game shows none.
        assertNotNull(icon(start()));
        MitaNorBridge.setFloatingToolEnabled(game, false);
        assertFalse(MitaNorBridge.isFloatingToolEnabled(game));
        assertNull(icon(start()));
    }

    /**
     * Looks only at direct children of android.R.id.content for a TextView whose text is exactly
     * "译", and returns null when none is found.
     */
    private static TextView icon(AppActivity game) {
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof TextView && "译".contentEquals(((TextView) child).getText())) return (TextView) child;
        }
        return null;
    }

    /** A touch at the middle of the view, dispatched from the window as the screen does. */
    private static void tap(View window, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // Both events go to the window root rather than to the view, so any overlay above the view
        // gets them first, as on a device.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // Idling the main looper runs the click that the up event posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first view carrying the text, and throws IndexOutOfBoundsException when none
     * does.
     */
    private static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /**
     * Searches depth-first, the root itself first and then the children in order, and returns the
     * first match or null.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
