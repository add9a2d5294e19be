/*
 * Walks the app from the splash activity through consent, login, the cashier, both float panels,
 * the toolbox panels and the exit dialog, saving a numbered PNG at each step. shot draws a view
 * into a bitmap, and save writes it to target/screens with count as the prefix, so the files sort
 * in the order they were taken. login, tap and shot(name) work on the WindowLogin kept in window.
 * over composes the game with the floating windows that sit in the window manager and not in the
 * activity's view tree. Each step waits with TestApp.await for the data a page shows, so no screen
 * is saved half-loaded.
 */
package com.ralvarex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.almevio.wsdk.R;
import com.selroza.sdk.sideview.WindowHomePage;
import com.selroza.sdk.sideview.newsdk.ViewHome;
import com.selroza.sdk.ui.WindowCharge;
import com.selroza.sdk.ui.WindowLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Starts the app under Robolectric from its launcher, as README says, and saves a PNG of each
 * screen it shows to target/screens/. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    /**
     * Sequence number for the file names, raised before each save.
     */
    private int count;
    /**
     * Set in login; tap and shot(name) act on it, so they only work once login has opened the
     * window.
     */
    private WindowLogin window;

    @Test
    public void run() throws Exception {
        // Started before the splash, so the app's first calls find a server.
        TestApp.startServer();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shot("splash", splash.getWindow().getDecorView());
        // Once the splash is set up, the consent dialog is the latest dialog.
        Dialog consent = ShadowDialog.getLatestDialog();
        shot("consent", consent.getWindow().getDecorView());
        consent.findViewById(R.id.btn_enter).performClick();

        // On consent the splash started the next activity, and that intent builds the game.
        Intent next = shadowOf(splash).getNextStartedActivity();
        AppActivity game = Robolectric.buildActivity(AppActivity.class, next).setup().get();
        TestApp.Game started = new TestApp.Game(game, null);
        // Waits until init has reported, whatever its outcome.
        TestApp.await(() -> started.results().contains("onInitResult"));
        shot("game", game.getWindow().getDecorView());
        login(started);
        shot("game-logged-in", game.getWindow().getDecorView());
        started.click("支付");
        // An enabled pay button marks the cashier as loaded.
        TestApp.await(() -> ShadowDialog.getLatestDialog() instanceof WindowCharge
                && TestApp.view(ShadowDialog.getLatestDialog(), "btn_pay").isEnabled());
        Dialog cashier = ShadowDialog.getLatestDialog();
        shot("cashier", cashier.getWindow().getDecorView());
        TestApp.view(cashier, "close").performClick();
        newPanel(started);
        // The setting picks the old panel at the SDK's init; the user then logs in again.
        TestApp.setting("Wancms_FloatPanel", "old");
        // Both callbacks are no-ops.
        com.selroza.sdk.util.GetDataImpl.getInstance(game).init(() -> { }, () -> { });
        // Logs out, so the next login happens with the old panel setting in place.
        started.click("注销");
        TestApp.login(started, "player1", "123456");
        oldPanel(started);
        com.selroza.toolbox.AndroidToolbox.openToolboxFloatingIcon(game);
        com.selroza.toolbox.AndroidToolbox.openAutoClickPanel(game);
        shadowOf(Looper.getMainLooper()).idle();
        shot("toolbox-auto-click", game.getWindow().getDecorView());
        com.selroza.toolbox.AndroidToolbox.openAcceleratorPanel(game);
        shadowOf(Looper.getMainLooper()).idle();
        shot("toolbox-speed", game.getWindow().getDecorView());
        com.selroza.toolbox.AndroidToolbox.openMiniWindow(game);
        shadowOf(Looper.getMainLooper()).idle();
        // The mini window asks for a permission in a dialog; it is dismissed so the exit dialog is
        // the latest one next.
        shot("toolbox-mini-window-permission", ShadowDialog.getLatestDialog().getWindow().getDecorView());
        ShadowDialog.getLatestDialog().dismiss();
        started.click("退出");
        shadowOf(Looper.getMainLooper()).idle();
        shot("exit", ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * The login window's pages, through a quick registration: account, forgot password, phone
     * registration, quick registration with the privacy prompt, its success page, real name,
     * sub-accounts with the add dialog, and the bind-phone prompt.
     */
    private void login(TestApp.Game game) throws Exception {
        game.click("登录");
        // The login window is taken from WindowLogin.getInstance and kept for tap and shot.
        window = WindowLogin.getInstance(game.activity);
        TestApp.await(window::isShowing);
        shot("login-account");
        tap("iv_pwdishow");
        shot("login-forget-password");
        tap("back");
        tap("tv_login_phone");
        shot("login-phone-register");
        tap("tv_login_quick_register");
        // Quick registration fills et_username; waiting for it keeps the shot from showing an
        // empty form.
        TestApp.await(() -> ((TextView) TestApp.onTop(window, "et_username")).length() > 0);
        shot("login-quick-register");
        tap("sumbit");
        // sumbit opens the prompt as a separate dialog, which is confirmed next.
        Dialog prompt = ShadowDialog.getLatestDialog();
        shot("login-privacy", prompt.getWindow().getDecorView());
        TestApp.view(prompt, "tv_confirm").performClick();
        // tv_account on top marks the success page.
        TestApp.await(() -> TestApp.onTop(window, "tv_account") != null);
        shot("login-register-success");
        tap("answer_detail_send2");
        TestApp.await(() -> TestApp.onTop(window, "btn_in") != null);
        shot("login-real-name");
        ((TextView) TestApp.onTop(window, "et_username")).setText("张三");
        ((TextView) TestApp.onTop(window, "et_identify")).setText("110101199001011234");
        tap("btn_in");
        // Waits until the sub-account list has entries, because the next steps pick one.
        TestApp.await(() -> TestApp.onTop(window, "trumpet_listview") != null
                && ((ListView) TestApp.onTop(window, "trumpet_listview")).getCount() > 0);
        shot("login-sub-accounts");
        tap("trumpet_add");
        Dialog add = ShadowDialog.getLatestDialog();
        shot("login-add-sub-account", add.getWindow().getDecorView());
        // The add dialog is cancelled, so nothing is added.
        TestApp.view(add, "tv_cancel").performClick();
        ((ListView) TestApp.onTop(window, "trumpet_listview")).performItemClick(null, 0, 0);
        shot("login-bind-phone");
        tap("sumbit2");
        // sumbit2 ends the flow; the wait ends when the game gets its login result.
        TestApp.await(() -> game.results().contains("onLoginResult"));
    }

    /**
     * The new float icon over the game, then the new side panel's tabs, the pages over its home
     * and the toolbox's pages, and the speed bar that the accelerator shows.
     */
    private void newPanel(TestApp.Game game) throws Exception {
        View icon = over(game, "new-float-icon");
        // A tap on the icon's iv_float opens the side panel as a dialog.
        icon.findViewById(R.id.iv_float).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        ViewGroup home = ViewHome.instance.containerView;
        // Waits for main_id to hold more than four characters, taken as the sign that the home
        // page has loaded.
        TestApp.await(() -> panel.isShowing() && ((TextView) home.findViewById(R.id.main_id)).length() > 4);
        shot("new-home", panel.getWindow().getDecorView());
        // Each row holds the tab to click, the shot's name and the list that must have rows before
        // the shot.
        Object[][] tabs = {{R.id.tab_ll_2, "gifts", R.id.gift_list}, {R.id.tab_ll_3, "coupons", R.id.coupon_list},
                {R.id.tab_ll_4, "activities", R.id.activity_list}};
        ViewGroup page = panel.findViewById(R.id.fl_page);
        for (Object[] tab : tabs) {
            panel.findViewById((int) tab[0]).performClick();
            TestApp.await(() -> ((ListView) page.findViewById((int) tab[2])).getChildCount() > 0);
            shot("new-" + tab[1], panel.getWindow().getDecorView());
        }
        // Back on the home tab before pages are opened over it.
        panel.findViewById(R.id.tab_ll_1).performClick();
        ViewGroup cards = home.findViewById(R.id.gl_container);
        // Each row holds the view to click, the shot's name and a list id to wait for, or 0 where
        // the page has no list.
        Object[][] shown = {{home.findViewById(R.id.iv_home_setting), "account", 0}, {home.findViewById(R.id.fl_notice), "messages", R.id.message_list},
                {home.findViewById(R.id.ll_gocharge), "top-up", 0}, {home.findViewById(R.id.ll_home_xiaohaogl), "sub-accounts", R.id.trumpet_list},
                {cards.getChildAt(0), "translate", 0}, {cards.getChildAt(1), "accelerator", 0}, {cards.getChildAt(2), "auto-click", 0},
                {cards.getChildAt(3), "recorder", 0}};
        ViewGroup over = home.findViewById(R.id.fl_container);
        for (Object[] entry : shown) {
            ((View) entry[0]).performClick();
            // Two children means the home plus the opened page.
            TestApp.await(() -> over.getChildCount() == 2 && ((int) entry[2] == 0
                    || ((ListView) over.getChildAt(1).findViewById((int) entry[2])).getChildCount() > 0));
            shot("new-" + entry[1], panel.getWindow().getDecorView());
            // Removed again, so the next entry's check starts from one child.
            ViewHome.instance.removeView(over.getChildAt(1));
        }
        panel.findViewById(R.id.close).performClick();
        // Once the panel is closed, over saves the game with whatever floating windows remain.
        over(game, "new-speed-bar");
    }

    /** The old float icon over the game, then the old side panel's home and a few panels. */
    private void oldPanel(TestApp.Game game) throws Exception {
        View icon = over(game, "float-icon");
        icon.findViewById(R.id.iv_float).performClick();
        Dialog home = ShadowDialog.getLatestDialog();
        TestApp.await(home::isShowing);
        shot("old-home", home.getWindow().getDecorView());
        // The panels' container is the first child of the dialog's content.
        ViewGroup panels = (ViewGroup) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        Object[][] shown = {{"福利礼包", "gifts", R.id.gift_list}, {"抵扣券", "coupons", R.id.coupon_list},
                {"充值平台币", "top-up", 0}, {"账户中心", "account", 0}};
        for (Object[] panel : shown) {
            ArrayList<View> found = new ArrayList<>();
            // Panels are found by their label, and the first match is clicked.
            panels.findViewsWithText(found, (String) panel[0], View.FIND_VIEWS_WITH_TEXT);
            found.get(0).performClick();
            TestApp.await(() -> panels.getChildCount() == 2 && ((int) panel[2] == 0
                    || ((ViewGroup) panels.getChildAt(1).findViewById((int) panel[2])).getChildCount() > 0));
            shot("old-" + panel[1], home.getWindow().getDecorView());
            WindowHomePage.remove();
        }
        WindowHomePage.GoneViewshowFloat();
    }

    /** Saves the game with the windows over it (the float icon, the speed bar); answers the icon's. */
    private View over(TestApp.Game game, String name) throws Exception {
        View icon = null;
        // The game's own decor is drawn first, then every other attached window over it.
        Bitmap screen = bitmap(game.activity.getWindow().getDecorView());
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(game.activity.getWindowManager())).getViews()) {
            WindowManager.LayoutParams at = (WindowManager.LayoutParams) view.getLayoutParams();
            // TYPE_BASE_APPLICATION is the activity's own window, which is already drawn; detached
            // views are left out.
            if (view.isAttachedToWindow() && at.type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                // Drawn at the window's x and y from its layout params.
                new Canvas(screen).drawBitmap(bitmap(view), at.x, at.y, null);
            }
            // The icon is looked up on every view, attached or not; the last view holding iv_float
            // wins.
            if (view.findViewById(R.id.iv_float) != null) icon = view;
        }
        save(name, screen);
        return icon;
    }

    private void tap(String name) {
        TestApp.onTop(window, name).performClick();
    }

    private void shot(String name) throws Exception {
        shot(name, window.getWindow().getDecorView());
    }

    private void shot(String name, View view) throws Exception {
        save(name, bitmap(view));
    }

    private static Bitmap bitmap(View view) {
        // Idles the main looper for 50 ms first, so posted layout and animation steps run before
        // drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // At least 1 × 1, because createBitmap rejects a zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void save(String name, Bitmap bitmap) throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        // The third save named game becomes 03-game.png; count rises before formatting, so
        // numbering starts at 01.
        File file = new File(dir, String.format("%02d-%s.png", ++count, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
