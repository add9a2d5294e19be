/*
 * Drives the old float icon and side panel end to end under Robolectric: each test selects the
 * "old" panel setting, starts the game through TestApp, logs in, then taps through the icon, the
 * home dialog and one panel while SdkApi answers the server calls. The helpers find the icon's
 * window among the window manager's views, take the latest dialog as the home and the last child
 * of its container as the top panel, and click views by their visible text. settle and hold depend
 * on the panels' calls going one at a time through AsyncTask.SERIAL_EXECUTOR. After each step the
 * main looper must be idled so that posted UI work runs.
 */
package com.selroza.sdk.sideview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.almevio.wsdk.R;
import com.ralvarex.TestApp;
import com.selroza.sdk.ui.AlipayH5WebActivity;
import com.selroza.sdk.util.DimensionUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAbsListView;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.SdkApi;

/**
 * The old float icon and side panel (manifest setting Wancms_FloatPanel "old"), from the launcher
 * and logged in: the icon, the home, and each panel's job against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OldPanelTest {

    /**
     * Every helper reads game.activity, so this must hold the current game; the panel-switching
     * test replaces it on each reopen.
     */
    private TestApp.Game game;

    @Before
    public void startGame() throws Exception {
        // Set before the game starts. The test that switches panels sets it again and reopens the
        // game rather than changing it while the game runs.
        TestApp.setting("Wancms_FloatPanel", "old");
        game = TestApp.startGame();
    }

    /** Logs in from the game's login control; the icon shows after it. */
    private void login(String user, String password) throws Exception {
        TestApp.login(game, user, password);
        // Login answers arrive asynchronously, so the test polls; icon() stays null until the
        // icon's window is attached to this activity.
        TestApp.await(() -> icon() != null);
    }

    @Test
    public void iconOpensTheHomeComesBackWhenItClosesAndGoesOnLogoutAndSwitch() throws Exception {
        login("player1", "123456");
        View icon = icon();
        icon.findViewById(R.id.iv_float).performClick();
        // Opening the home detaches the icon window, so icon() turns null while the dialog shows.
        TestApp.await(() -> icon() == null && home().isShowing());
        click(top(), "关闭");
        assertFalse(home().isShowing());
        // Closing the home must add the icon window again on the same activity.
        assertNotNull(icon());
        game.click("注销");
        // Logout removes the icon, and it stays gone until the next login.
        TestApp.await(() -> icon() == null);
        login("player1", "123456");
        game.click("登录");  // a switch of users
        TestApp.await(() -> icon() == null);
    }

    @Test
    public void eachIconComesOnTheGamesActivityOpenedAgainAndLeavesTheOldOne() throws Exception {
        // Both settings run through the same steps, because either panel must move its icon to the
        // reopened activity.
        for (String panel : new String[] {"old", "new"}) {
            TestApp.setting("Wancms_FloatPanel", panel);
            game = TestApp.reopen(game);
            login("player1", "123456");
            View first = icon();
            game = TestApp.reopen(game);
            login("player1", "123456");  // the icon shows on the new activity
            // first is the icon window on the previous activity; once the new activity shows its
            // own icon, the old window must be detached rather than left behind.
            assertFalse(first.isAttachedToWindow());
        }
    }

    @Test
    public void draggedIconSnapsToTheNearerEdgeAndTucksAgain() throws Exception {
        login("player1", "123456");
        View decor = icon(), content = ((ViewGroup) decor).getChildAt(0);
        // Advances virtual time in 100 ms steps until the content has faded to half alpha, which
        // marks the tucked state.
        TestApp.await(() -> {
            idle(100);
            return content.getAlpha() == 0.5f;  // tucked after the pause
        });
        // A 250 px drag to the right must show the icon at full alpha while it moves.
        drag(decor, 250);
        assertEquals(1f, content.getAlpha(), 0.01);
        idle(400);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) decor.getLayoutParams();
        // After 400 ms the window has snapped so that its right edge meets the screen edge,
        // meaning x plus width equals the display width.
        assertEquals(game.activity.getResources().getDisplayMetrics().widthPixels, params.x + decor.getWidth());
        Handler main = new Handler(Looper.getMainLooper());
        boolean[] dragged = {false};
        // Polls every 8 ms of looper time and drags back to the left at the first frame where
        // alpha has dropped below 1. This checks that a drag arriving in the middle of the fade
        // still snaps and tucks again.
        main.post(new Runnable() {  // drags it back while it tucks
            @Override
            public void run() {
                if (content.getAlpha() < 1f) {
                    drag(decor, -250);
                    dragged[0] = true;
                } else {
                    main.postDelayed(this, 8);
                }
            }
        });
        // The drag happens inside a posted runnable, so the looper has to be advanced until that
        // runnable has run.
        TestApp.await(() -> {
            idle(50);
            return dragged[0];
        });
        idle(400);
        // The window snapped to the left edge.
        assertEquals(0, params.x);
        idle(1900);
        assertEquals(0.5f, content.getAlpha(), 0.01);
        // When tucked on the left, the content is shifted left by 25 dp, for example -50 px at
        // density 2.
        assertEquals(-DimensionUtil.dip2px(game.activity, 25), content.getTranslationX(), 0.01);
    }

    @Test
    public void giftClaimShowsItsCode() throws Exception {
        login("player1", "123456");
        ListView list = open("福利礼包", R.id.gift_list);
        row(list, 0).findViewById(R.id.item_gift_fuzhi).performClick();
        // The claim reply fills the row's code view; SdkApi's codes begin with "GIFT-".
        TestApp.await(() -> ((TextView) row(list, 0).findViewById(R.id.code)).getText().toString().startsWith("GIFT-"));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.code).getVisibility());
        // After a claim, the button's label changes to "复制".
        assertEquals("复制", ((TextView) row(list, 0).findViewById(R.id.item_gift_fuzhi)).getText().toString());
    }

    @Test
    public void repliesThatComeAfterTheTabChangedAreDropped() throws Exception {
        login("player1", "123456");
        ListView gifts = open("福利礼包", R.id.gift_list);
        // The claim reply and the two tab replies are all still pending when the tabs change.
        row(gifts, 0).findViewById(R.id.item_gift_fuzhi).performClick();  // a claim, then two tabs before the replies
        top().findViewById(R.id.rad2).performClick();
        top().findViewById(R.id.rad3).performClick();
        // settle waits until all three calls have answered. Only the reply for rad3, the tab now
        // chosen, may fill the list, so the list shows the single row "等级礼包".
        settle();
        assertEquals(1, gifts.getCount());
        assertEquals("等级礼包", ((TextView) row(gifts, 0).findViewById(R.id.item_gift_name)).getText().toString());

        click(top(), "关闭");
        // The same race for coupons: claim, rad2, then back to rad1. The list must hold the rad1
        // reply and not the rad2 reply that arrived in between.
        ListView coupons = open("抵扣券", R.id.coupon_list);
        row(coupons, 0).findViewById(R.id.deduction_get).performClick();
        top().findViewById(R.id.rad2).performClick();
        top().findViewById(R.id.rad1).performClick();
        settle();
        assertEquals(2, coupons.getCount());

        click(top(), "关闭");
        open("返利详情");
        settle();
        // The charges request is left pending when the button is tapped, and the tab changes
        // before it answers.
        top().findViewById(R.id.btn_rebate).performClick();
        ListView claims = top().findViewById(R.id.rabate_list);
        top().findViewById(R.id.rad2).performClick();  // no claims sent yet, asked before the charges came
        settle();
        assertEquals(0, claims.getCount());
    }

    @Test
    public void couponClaimMovesItToMyCoupons() throws Exception {
        login("player1", "123456");
        ListView list = open("抵扣券", R.id.coupon_list);
        int count = list.getCount();
        row(list, 0).findViewById(R.id.deduction_get).performClick();
        // A claimed coupon leaves the list, so the count drops by exactly one.
        TestApp.await(() -> list.getCount() == count - 1);
        assertEquals("领取成功，请在我的抵扣券中查看", ShadowToast.getTextOfLatestToast());
        top().findViewById(R.id.rad2).performClick();
        // Tab rad2 lists the claimed coupon.
        TestApp.await(() -> list.getCount() == 1);
    }

    @Test
    public void rebateIsAppliedForACharge() throws Exception {
        login("player1", "123456");
        open("返利详情");
        // The button only gets this label once the panel has loaded its data, so tapping it
        // earlier would be too soon.
        TestApp.await(() -> "手动返利".equals(text(R.id.btn_rebate)));
        top().findViewById(R.id.btn_rebate).performClick();
        ListView list = top().findViewById(R.id.rabate_list);
        TestApp.await(() -> list.getChildCount() == 1);
        // Picks the one charge and opens the form for it.
        list.performItemClick(row(list, 0), 0, 0);
        type(R.id.server_name, "一区");
        type(R.id.role_name, "勇者");
        type(R.id.role_id, "r1");
        click(top(), "提交申请");
        // Besides the toast, the panel must return to the same list instance rather than build a
        // new one.
        TestApp.await(() -> "申请已提交".equals(ShadowToast.getTextOfLatestToast()) && top().findViewById(R.id.rabate_list) == list);
        top().findViewById(R.id.rad2).performClick();
        TestApp.await(() -> list.getChildCount() == 1);
        // The new claim shows on tab rad2 with status "待处理".
        assertEquals("待处理", ((TextView) row(list, 0).findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void chargeRecordShowsItsCentsAndAsksForAFailedPageAgain() throws Exception {
        // Ten bills of 0.29 fill the first page. 0.29 has no exact binary double, so the row text
        // checks that the cents survive.
        SdkApi.Account player = SdkApi.accounts.get("player1");
        for (int i = 0; i < 10; i++) {
            SdkApi.bill(player, "1001", "支付宝", 0.29, "");
        }
        login("player1", "123456");
        openAccount();
        click(top(), "充值记录");
        ListView list = top().findViewById(R.id.charge_list);
        TestApp.await(() -> list.getChildCount() > 0);
        assertEquals("0.29", ((TextView) row(list, 0).findViewById(R.id.money)).getText().toString());
        SdkApi.accounts.remove("player1");  // the second page fails
        scrollToEnd(list);
        settle();
        SdkApi.accounts.put("player1", player);
        Thread.sleep(2100);  // the list asks for more at most every 2 s
        scrollToEnd(list);
        // The count reaches 11 only if the failed page is asked for again after the wait.
        TestApp.await(() -> list.getCount() == 11);
    }

    @Test
    public void changedPasswordLogsIn() throws Exception {
        login("player1", "123456");
        openAccount();
        click(top(), "修改密码");
        type(R.id.old_password, "123456");
        type(R.id.new_password, "654321");
        type(R.id.new_password2, "654321");
        click(top(), "确认修改");
        // On success the panel goes back to the account centre, recognised by trumpet_re.
        TestApp.await(() -> top().findViewById(R.id.trumpet_re) != null);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        game.click("注销");
        // Logs in again with the new password through the game's control.
        login("player1", "654321");
    }

    @Test
    public void phoneIsBoundThenUnboundAndBoundToAnother() throws Exception {
        SdkApi.accounts.get("test001").isRz = true;  // an account with no phone that logs in without the real-name page
        login("test001", "123456");
        openAccount();
        click(top(), "绑定手机");
        type(R.id.phone_et, "13900000002");
        // The key must match how SdkApi.codes files the code for this phone and request; it is
        // used exactly as given.
        enterCode("4:13900000002");
        click(top(), "立即绑定");
        // The bound number shows masked in bind_status.
        TestApp.await(() -> "139****0002".equals(text(R.id.bind_status)));

        click(top(), "修改手机");
        assertEquals("您的手机号:139****0002", text(R.id.phone));
        // Unbinding asks for its own code under a different key from binding.
        enterCode("7:13900000002");
        click(top(), "下一步");
        TestApp.await(() -> top().findViewById(R.id.phone_et) != null);
        type(R.id.phone_et, "13900000003");
        enterCode("4:13900000003");
        click(top(), "确认绑定");
        TestApp.await(() -> "139****0003".equals(text(R.id.bind_status)));
        // The rebinding reached SdkApi, not just the screen.
        assertEquals("13900000003", SdkApi.accounts.get("test001").phone);
    }

    @Test
    public void realNameIsRefusedWithTheServersMessageThenVerified() throws Exception {
        login("player1", "123456");
        SdkApi.accounts.get("player1").isRz = false;  // the server asks for it again
        openAccount();
        click(top(), "实名认证");
        type(R.id.name_et, "张三");
        type(R.id.number_et, "11010119900101");
        click(top(), "提交认证");
        // The server's message is shown and the account stays unverified.
        TestApp.await(() -> "身份证号码格式错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SdkApi.accounts.get("player1").isRz);
        type(R.id.number_et, "110101199001011234");
        click(top(), "提交认证");
        TestApp.await(() -> "认证成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(SdkApi.accounts.get("player1").isRz);
        // Success returns to the account centre, which now shows real_re.
        assertNotNull(top().findViewById(R.id.real_re));
    }

    @Test
    public void subAccountIsAddedThenRenamed() throws Exception {
        login("player1", "123456");
        openAccount();
        click(top(), "小号管理");
        ListView list = top().findViewById(R.id.trumpet_list);
        // One sub-account exists before adding.
        TestApp.await(() -> list.getChildCount() == 1);
        top().findViewById(R.id.add_trumpet2).performClick();
        nickname("新小号");
        TestApp.await(() -> list.getChildCount() == 2);
        row(list, 1).findViewById(R.id.change_nickname).performClick();
        nickname("打金号");
        CountDownLatch refetch = hold();  // the old rows go at once, before the renamed list comes
        // Renaming empties the list at once. hold keeps the refetch queued so that this empty
        // state can be observed.
        TestApp.await(() -> list.getChildCount() == 0);
        // Releases the queued refetch so the renamed list can arrive.
        refetch.countDown();
        TestApp.await(() -> list.getChildCount() == 2
                && "打金号".equals(((TextView) row(list, 1).findViewById(R.id.trumpet_name)).getText().toString()));
    }

    @Test
    public void deletedAccountLogsOutFromItsPage() throws Exception {
        login("player1", "123456");
        openAccount();
        click(top(), "账号注销");
        WebView web = top().findViewById(R.id.wv_content);
        // The page must load over HTTPS and carry the logged-in user name.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://"));
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("AccountCancel?username=player1"));
        // The object the page script calls through the "JsBridge" name.
        WindowWeb.JsBrigeInterface bridge = (WindowWeb.JsBrigeInterface) shadowOf(web).getJavascriptInterface("JsBridge");
        // WebView calls JavaScript interface methods off the main thread, so they run on a worker
        // thread here. The panel has to pass their work back to the main looper.
        Thread script = new Thread(() -> {
            bridge.onAccountDeleteResult("1");
            bridge.backGame();
        });
        script.start();
        script.join();
        // The game records onLogoutResult among its callback results, and the home and the icon
        // must both be gone.
        TestApp.await(() -> game.results().contains("onLogoutResult"));
        assertFalse(home().isShowing());
        assertNull(icon());
    }

    @Test
    public void activityOpensItsPageAndItsScriptGoesBack() throws Exception {
        login("player1", "123456");
        ListView list = open("活动公告", R.id.activity_list);
        list.performItemClick(row(list, 0), 0, 0);
        WebView web = top().findViewById(R.id.wv_content);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/wancms/page?id=1"));
        Object bridge = shadowOf(web).getJavascriptInterface("JsBridge");
        Thread script = new Thread(() -> ((WindowWeb.JsBrigeInterface) bridge).backGame());
        script.start();
        script.join();
        // backGame must return to the same list instance.
        TestApp.await(() -> top().findViewById(R.id.activity_list) == list);

        list.performItemClick(row(list, 0), 0, 0);
        // With checkActivities on, Robolectric makes startActivity throw when no activity resolves
        // the intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);  // no app here takes weixin:
        WebView again = top().findViewById(R.id.wv_content);
        // A true return means the client handled the URL itself. It must show the toast and keep
        // the panel rather than crash.
        assertTrue(shadowOf(again).getWebViewClient().shouldOverrideUrlLoading(again, "weixin://dl/business"));
        assertEquals("请检查是否安装客户端", ShadowToast.getTextOfLatestToast());
        assertSame(list, top().findViewById(R.id.activity_list));
    }

    @Test
    public void kefuPageComesOverHttps() throws Exception {
        login("player1", "123456");
        open("客服中心");
        WebView web = top().findViewById(R.id.kefu_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://"));
    }

    @Test
    public void messageOpensItsText() throws Exception {
        login("player1", "123456");
        ListView list = open("消息中心", R.id.message_list);
        list.performItemClick(row(list, 0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog text = ShadowDialog.getLatestDialog();
        assertEquals("欢迎来到游戏！", ((TextView) text.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void topUpReachesThePayPage() throws Exception {
        login("player1", "123456");
        open("充值平台币");
        click(top(), "立即充值");
        // The first payment choice starts a separate activity, AlipayH5WebActivity, carrying the
        // order URL as its "url" extra.
        TestApp.await(() -> shadowOf(game.activity).peekNextStartedActivity() != null);
        Intent pay = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(AlipayH5WebActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getStringExtra("url").contains("/wancms/ptbpage?orderid="));

        // Tapping lin_wx changes the payment choice, and the next order loads its page inside the
        // panel's WebView instead.
        top().findViewById(R.id.lin_wx).performClick();
        click(top(), "立即充值");
        WebView web = top().findViewById(R.id.wv_content);
        // Mixed content is refused in the pay page's WebView.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        TestApp.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/wancms/ptbpage?orderid="));
    }

    // ---- helpers ----

    /** Opens the home from the icon, then the panel of this menu entry. */
    private void open(String menu) throws Exception {
        // The icon must be showing; if it is not, icon() returns null and the click fails.
        icon().findViewById(R.id.iv_float).performClick();
        TestApp.await(() -> home().isShowing());
        click(top(), menu);
    }

    /** Opens the panel of this menu entry and waits until its list has rows. */
    private ListView open(String menu, int listId) throws Exception {
        open(menu);
        ListView list = top().findViewById(listId);
        // The list must have both adapter rows and laid-out child views, since the count can be
        // set before layout runs.
        TestApp.await(() -> list.getCount() > 0 && list.getChildCount() > 0);
        return list;
    }

    private static View row(ListView list, int position) {
        // Idling runs any pending layout first. getChildAt indexes visible children only, so the
        // position is shifted by the first visible one; for example, position 3 with first visible
        // 2 gives child 1.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The float icon's window on the game's activity while it shows, else null. */
    private View icon() {
        // getViews lists every window added. Only the window that is attached and belongs to the
        // current activity counts, which skips an icon left on a previous activity.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(game.activity.getWindowManager())).getViews()) {
            View icon = view.findViewById(R.id.iv_float);
            if (icon != null && view.isAttachedToWindow() && view.getContext() == game.activity) return view;
        }
        return null;
    }

    private Dialog home() {
        // This is the home only while no later dialog has opened; after messageOpensItsText opens
        // its text dialog, this returns that dialog instead.
        return ShadowDialog.getLatestDialog();
    }

    /** The panel on top of the home. */
    private ViewGroup top() {
        // Panels stack as children of the content view's first child, and the newest is last.
        ViewGroup container = (ViewGroup) ((ViewGroup) home().findViewById(android.R.id.content)).getChildAt(0);
        return (ViewGroup) container.getChildAt(container.getChildCount() - 1);
    }

    /** Opens the account centre, which comes with the account's details. */
    private void openAccount() throws Exception {
        open("账户中心");
        // The account centre is ready once trumpet_re exists.
        TestApp.await(() -> top().findViewById(R.id.trumpet_re) != null);
    }

    /** Asks for an SMS code and types the one that the stand-in sent. */
    private void enterCode(String key) throws Exception {
        click(top(), "获取验证码");
        // The code is sent asynchronously, so the test waits until SdkApi has stored it.
        TestApp.await(() -> SdkApi.codes.containsKey(key));
        type(R.id.yzm_et, SdkApi.codes.get(key));
    }

    /** Types a nickname into the open dialog and confirms it. */
    private void nickname(String name) {
        // The nickname dialog is the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_nick)).setText(name);
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    /** The text of the view on the top panel, or null when it has none. */
    private String text(int id) {
        TextView view = top().findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    private void type(int id, String text) {
        ((TextView) top().findViewById(id)).setText(text);
    }

    /** Drags the window from its top left corner by dx. */
    private static void drag(View decor, int dx) {
        long t = SystemClock.uptimeMillis();
        // Presses at (10,10) and then makes five moves 16 ms apart. With dx 250 the x values are
        // 60, 110, 160, 210 and 260, and the release comes at t+100 at x 260.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 5; i++) {
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, 10 + dx * i / 5f, 10, 0));
        }
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10 + dx, 10, 0));
    }

    /** Waits until the server calls that the panels made so far have answered, and takes their replies. */
    private static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // A task queued behind the earlier calls runs only after they finish, so its countdown
        // shows they are done. Idling the main looper afterwards delivers their replies. If 20 s
        // pass first, the wait ends without an error.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);  // the panels' calls run one at a time
        done.await(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the panels' server calls made from now on back until the latch is counted down. */
    private static CountDownLatch hold() {
        CountDownLatch release = new CountDownLatch(1);
        // Occupies the serial executor so that calls queued later wait behind it. It frees itself
        // after 20 s even if the latch is never counted down.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                release.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return release;
    }

    /** Scrolls the list to its end: its last row shows, then the scroll stops. */
    private static void scrollToEnd(ListView list) {
        AbsListView.OnScrollListener listener = ((ShadowAbsListView) Shadow.extract(list)).getOnScrollListener();
        // A first visible position of 0 with a visible count equal to the total means the last row
        // is on screen.
        listener.onScroll(list, 0, list.getCount(), list.getCount());
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static void idle(long millis) {
        // Advances the looper's virtual clock, running anything posted within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view whose text contains the string, matched ignoring case.
        View view = found.get(0);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();  // a tap goes up to the row
        view.performClick();
        // Lets the work posted by the click run.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
