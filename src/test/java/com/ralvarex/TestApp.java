/*
 * Shared driver for tests that run the whole app inside Robolectric. startGame first clears the
 * listed static fields by reflection, so every test begins like a new process. It then goes
 * through SplashActivity and its consent dialog into AppActivity, and waits in await until the
 * results text reports init. Server addresses reach the app only through manifest meta-data, which
 * pointAt and setting write into the package info that Robolectric holds, so they must run before
 * the code that reads them. The login and view helpers find SDK views by resource name through
 * MResource, and every wait goes through await, which runs the main looper between checks.
 */
package com.ralvarex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.almevio.wsdk.R;
import com.almevio.wsdk.WsdkManger;
import com.almevio.wsdk.http.GetDataImpl;
import com.ralvarex.game.SDKWrapper;
import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.floatwindow.FloatWindowManager;
import com.selroza.sdk.floatwindow.WindowFloat;
import com.selroza.sdk.floatwindow.WindowGiftQuickcopy;
import com.selroza.sdk.floatwindow.WindowShareGame;
import com.selroza.sdk.floatwindow.WindowSpeed;
import com.selroza.sdk.sideview.WindowHomePage;
import com.selroza.sdk.sideview.WindowHomePageNew;
import com.selroza.sdk.sideview.newsdk.ViewHome;
import com.selroza.sdk.sideview.newsdk.ViewJiaSuQi;
import com.selroza.sdk.ui.WindowLogin;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.MResource;
import com.selroza.toolbox.AndroidToolbox;
import com.weltania.android.core.WeltaNiaApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Starts the game from the launcher for a test, and the server stand-in on a free port with the
 * app's settings (manifest meta-data) pointed at it.
 */
public class TestApp {

    /** Statics that a new process starts without (Robolectric keeps statics between tests). */
    private static final Object[][] SINGLETONS = {{SDKWrapper.class, "instance"}, {WeltaNiaApi.class, "instance"},
            {WsdkManger.class, "instance"}, {GetDataImpl.class, "getdataImpl"},
            {WancmsSDKAppService.class, "logoutlistener"}, {FloatWindowManager.class, "INSTANCE"},
            {WindowHomePage.class, "instance"}, {AppUtil.class, "lastClickTime"}, {WindowFloat.class, "INSTANCE"},
            {WindowHomePageNew.class, "instance"}, {ViewHome.class, "instance"}, {ViewJiaSuQi.class, "instance"},
            {WindowSpeed.class, "INSTANCE"}, {WindowGiftQuickcopy.class, "instance"}, {WindowShareGame.class, "instance"}};

    /** The game started from the launcher, and the server stand-in that it talks to. */
    public static class Game {
        /**
         * The activity of this run. reopen gives a new Game for the new activity and leaves this
         * one as it was.
         */
        public final AppActivity activity;
        /**
         * The Game that reopen returns holds the same server, so stopping it affects both.
         */
        public final StandInServer server;

        Game(AppActivity activity, StandInServer server) {
            this.activity = activity;
            this.server = server;
        }

        /** Taps the game's control that shows this text. */
        public void click(String text) {
            // findViewsWithText matches the text as a substring with case ignored. Only the first
            // match is tapped, and an empty result fails on get(0).
            ArrayList<View> found = new ArrayList<>();
            activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            found.get(0).performClick();
        }

        /** The results that the SDK reported to the game, one a line ("onInitResult: success, , "). */
        public String results() {
            // This reads the text as it stands now. Reports may come later, so callers poll it
            // through await.
            return activity.results.getText().toString();
        }
    }

    /**
     * Starts the game as a new process from the launcher: the stand-in, SplashActivity, consent,
     * then AppActivity from the intent that the splash started, until SDK init has reported.
     */
    public static Game startGame() throws Exception {
        // Each call starts a new server on a free port and points the settings at it before the
        // splash starts.
        return startGame(startServer());
    }

    /** Starts the game with the settings pointed at this stand-in (running or stopped). */
    public static Game startGame(StandInServer server) throws Exception {
        // The reset runs before the splash is built, so the SDK's init finds no instance left by
        // an earlier test. A listed name that no longer exists throws NoSuchFieldException and the
        // start fails.
        for (Object[] singleton : SINGLETONS) {
            Field field = ((Class<?>) singleton[0]).getDeclaredField((String) singleton[1]);
            field.setAccessible(true);
            // Setting null into a primitive long field would throw, so long fields go back to 0L
            // and every other field goes back to null.
            field.set(null, field.getType() == long.class ? (Object) 0L : null);
        }
        AndroidToolbox.stopSpeed();  // and with speed off
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Tapping enter on the consent dialog makes the splash start AppActivity, which it records
        // as its next started intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
        // Robolectric does not launch the started activity by itself. Building AppActivity from
        // the splash's own intent does that step, so it gets whatever extras the splash set.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        Game game = new Game(activity, server);
        // startGame returns only after init has reported, so tests can act on the SDK at once.
        await(() -> game.results().contains("onInitResult"));
        return game;
    }

    /**
     * Opens the game's activity again in the same process, as a game does that recreates it: the
     * old one finishes, a new one starts from its intent, until SDK init has reported again.
     */
    public static Game reopen(Game game) throws Exception {
        // The old activity is finished first, as in a recreate, and the new one is built from the
        // same intent.
        game.activity.finish();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, game.activity.getIntent()).setup().get();
        Game again = new Game(activity, game.server);
        // The wait reads the new activity's results view, so a report shown in the old one cannot
        // satisfy it.
        await(() -> again.results().contains("onInitResult"));
        return again;
    }

    /**
     * Logs a verified account in as a player does: the game's 登录 control opens the SDK's login
     * window; the account page (agreeing to the privacy prompt when it comes), then the account's
     * first sub-account (skipping the bind-phone prompt when it comes), until the game has one more
     * onLoginResult.
     */
    public static void login(Game game, String user, String password) throws InterruptedException {
        // This counts pieces of the results text split on onLoginResult. Limit -1 keeps trailing
        // empty strings, so a report at the very end still counts. Example: "x onLoginResult"
        // gives 2 pieces, where the default limit would give 1. The count is one more than the
        // reports, and only the final comparison uses it.
        int results = game.results().split("onLoginResult", -1).length;
        game.click("登录");
        WindowLogin window = WindowLogin.getInstance(game.activity);
        // The window is shown while the click is handled on the main looper, so it is awaited
        // rather than checked at once.
        await(window::isShowing);
        ((EditText) view(window, "et_username")).setText(user);
        ((EditText) view(window, "et_password")).setText(password);
        view(window, "sumbit").performClick();
        // tap does nothing unless the latest dialog is showing and has a tv_confirm, so a login
        // with no privacy prompt goes straight on.
        tap(ShadowDialog.getLatestDialog(), "tv_confirm");
        // The sub-account list exists and has rows only after the server's login reply has been
        // handled.
        await(() -> view(window, "trumpet_listview") != null
                && ((ListView) view(window, "trumpet_listview")).getCount() > 0);
        ListView list = (ListView) view(window, "trumpet_listview");
        // Each round taps sumbit2 when a prompt that has it is up, and clicks the first
        // sub-account while the window still shows. The loop ends once the window has closed,
        // whichever prompts came in between.
        await(() -> {
            tap(window, "sumbit2");
            if (window.isShowing()) list.performItemClick(null, 0, 0);
            return !window.isShowing();
        });
        // This waits for one more onLoginResult than before the tap, so an earlier login in the
        // same game cannot satisfy it.
        await(() -> game.results().split("onLoginResult", -1).length > results);
    }

    /** The view of this name in the dialog, or null. */
    public static View view(Dialog dialog, String name) {
        // The id is looked up by its resource name at run time, so the helper works for layouts
        // that the test has no R field for.
        return dialog.findViewById(MResource.getIdByName(dialog.getContext(), "id", name));
    }

    /** The view of this name on the login window's top page (with what lies over it), or null. */
    public static View onTop(WindowLogin window, String name) {
        ViewGroup host = (ViewGroup) view(window, "fl_login_content");
        // The last child of fl_login_content is the page added most recently, so it is the one on
        // top.
        return host.getChildAt(host.getChildCount() - 1).findViewById(MResource.getIdByName(window.getContext(), "id", name));
    }

    /** Taps the view of this name when the dialog shows one. */
    private static void tap(Dialog dialog, String name) {
        View view = view(dialog, name);
        // Both checks matter: a hidden dialog or a missing view turns the tap into nothing instead
        // of a failure.
        if (dialog.isShowing() && view != null) view.performClick();
    }

    /** Runs the main looper until the condition holds, while other threads work; fails after 20 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds with 20 ms of real sleep give the 20 s limit. The looper is idled before
        // each check, so work that other threads post to the main thread runs, and the sleep lets
        // those threads make progress.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    public static StandInServer startServer() throws Exception {
        // Port 0 asks for any free port. pointAt appends paths straight onto url(), so that base
        // is expected to end in a slash.
        StandInServer server = StandInServer.start(0);
        pointAt(server.url());
        return server;
    }

    /** Sets the meta-data settings that name the servers to addresses under base. */
    public static void pointAt(String base) {
        // Changes go into the package info that the app's PackageManager returns, so the app reads
        // them as manifest meta-data.
        Application app = RuntimeEnvironment.getApplication();
        Bundle settings = new Bundle();
        settings.putString("Wsdk_UrlBase", base + "sdkstandard/");
        settings.putString("Wancms_UrlBase", base + "wancms/");
        settings.putString("com.gt.translate.BACKEND_BASE_URL", base);
        settings.putString("com.selroza.toolbox.BACKEND_BASE_URL", base);
        // putAll merges these keys into the existing meta-data, so settings that are not named
        // here keep their values.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putAll(settings);
    }

    /** Sets one manifest meta-data setting; those read at init are set before the game starts. */
    public static void setting(String key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        // This must run before the code that reads the key. A key that init reads has no effect
        // once the game has started.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }
}
