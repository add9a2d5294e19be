package com.ralvarex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.almevio.wsdk.R;
import com.selroza.sdk.ui.WindowCharge;
import com.selroza.sdk.ui.WindowLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric from its launcher, as README says, and saves a PNG of each
 * screen it shows to target/screens/. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    private int count;
    private WindowLogin window;

    @Test
    public void run() throws Exception {
        TestApp.startServer();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shot("splash", splash.getWindow().getDecorView());
        Dialog consent = ShadowDialog.getLatestDialog();
        shot("consent", consent.getWindow().getDecorView());
        consent.findViewById(R.id.btn_enter).performClick();

        Intent next = shadowOf(splash).getNextStartedActivity();
        AppActivity game = Robolectric.buildActivity(AppActivity.class, next).setup().get();
        TestApp.Game started = new TestApp.Game(game, null);
        TestApp.await(() -> started.results().contains("onInitResult"));
        shot("game", game.getWindow().getDecorView());
        login(started);
        shot("game-logged-in", game.getWindow().getDecorView());
        started.click("支付");
        TestApp.await(() -> ShadowDialog.getLatestDialog() instanceof WindowCharge
                && TestApp.view(ShadowDialog.getLatestDialog(), "btn_pay").isEnabled());
        Dialog cashier = ShadowDialog.getLatestDialog();
        shot("cashier", cashier.getWindow().getDecorView());
        TestApp.view(cashier, "close").performClick();
        com.selroza.toolbox.AndroidToolbox.openToolboxFloatingIcon(game);
        com.selroza.toolbox.AndroidToolbox.openAutoClickPanel(game);
        shadowOf(Looper.getMainLooper()).idle();
        shot("toolbox-auto-click", game.getWindow().getDecorView());
        com.selroza.toolbox.AndroidToolbox.openAcceleratorPanel(game);
        shadowOf(Looper.getMainLooper()).idle();
        shot("toolbox-speed", game.getWindow().getDecorView());
        com.selroza.toolbox.AndroidToolbox.openMiniWindow(game);
        shadowOf(Looper.getMainLooper()).idle();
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
        window = WindowLogin.getInstance(game.activity);
        TestApp.await(window::isShowing);
        shot("login-account");
        tap("iv_pwdishow");
        shot("login-forget-password");
        tap("back");
        tap("tv_login_phone");
        shot("login-phone-register");
        tap("tv_login_quick_register");
        TestApp.await(() -> ((TextView) TestApp.onTop(window, "et_username")).length() > 0);
        shot("login-quick-register");
        tap("sumbit");
        Dialog prompt = ShadowDialog.getLatestDialog();
        shot("login-privacy", prompt.getWindow().getDecorView());
        TestApp.view(prompt, "tv_confirm").performClick();
        TestApp.await(() -> TestApp.onTop(window, "tv_account") != null);
        shot("login-register-success");
        tap("answer_detail_send2");
        TestApp.await(() -> TestApp.onTop(window, "btn_in") != null);
        shot("login-real-name");
        ((TextView) TestApp.onTop(window, "et_username")).setText("张三");
        ((TextView) TestApp.onTop(window, "et_identify")).setText("110101199001011234");
        tap("btn_in");
        TestApp.await(() -> TestApp.onTop(window, "trumpet_listview") != null
                && ((ListView) TestApp.onTop(window, "trumpet_listview")).getCount() > 0);
        shot("login-sub-accounts");
        tap("trumpet_add");
        Dialog add = ShadowDialog.getLatestDialog();
        shot("login-add-sub-account", add.getWindow().getDecorView());
        TestApp.view(add, "tv_cancel").performClick();
        ((ListView) TestApp.onTop(window, "trumpet_listview")).performItemClick(null, 0, 0);
        shot("login-bind-phone");
        tap("sumbit2");
        TestApp.await(() -> game.results().contains("onLoginResult"));
    }

    private void tap(String name) {
        TestApp.onTop(window, name).performClick();
    }

    private void shot(String name) throws Exception {
        shot(name, window.getWindow().getDecorView());
    }

    private void shot(String name, View view) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++count, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
