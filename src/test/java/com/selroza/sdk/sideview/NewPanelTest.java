/*
 * End-to-end tests of the SDK's float icon and side panel. Each test starts the game through
 * TestApp, logs in against the server, opens the panel from the icon and acts on its pages. It
 * then checks views, toasts, the clipboard and the server data held in SdkApi. The icon and the
 * speed bar are views added to the activity's WindowManager, found with window(). The panel is a
 * Dialog whose pages stack in fl_container, so top() gives the newest page. Clicks and reads run
 * the main looper so that posted work finishes, and server replies, which come on other threads,
 * are waited for with TestApp.await. Some tests change SdkApi's accounts and games before login to
 * shape the replies.
 */
package com.selroza.sdk.sideview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.almevio.wsdk.R;
import com.google.gson.JsonObject;
import com.ralvarex.TestApp;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.dialog.XHHSDialog;
import com.selroza.sdk.sideview.newsdk.ViewHome;
import com.selroza.sdk.sideview.newsdk.ViewWeb;
import com.selroza.sdk.ui.AlipayH5WebActivity;
import com.selroza.sdk.ui.WindowCharge;
import com.selroza.sdk.ui.WindowLogin;
import com.selroza.toolbox.AndroidToolbox;
import com.selroza.toolbox.SpeedMode;
import com.selroza.toolbox.ToolboxTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.SdkApi;
import standin.StandInServer;
import standin.ToolboxApi;

/**
 * The new float icon and side panel (the default setting), from the launcher and logged in: the
 * icon, each page's job against the server stand-in, and the toolbox cards.
 */
@RunWith(RobolectricTestRunner.class)
public class NewPanelTest {

    /**
     * Replaced when a test starts a game with its own server.
     */
    private TestApp.Game game;
    /**
     * Set by open(). Tests read it to check the panel is showing and to find its tabs and pages.
     */
    private Dialog panel;

    @Before
    public void startGame() throws Exception {
        // Every test gets a new server and a game with its statics cleared.
        game = TestApp.startGame();
    }

    private void login(String user) throws Exception {
        TestApp.login(game, user, "123456");
        // login returns once the game has its result, but the icon appears on its own schedule, so
        // clicks on it wait here first.
        TestApp.await(() -> window(R.id.iv_float) != null);
    }

    /** Opens the panel from the icon, on its home with the account's details. */
    private void open() throws Exception {
        // window() returns the root of the icon's window, and the click goes to the iv_float
        // inside it, which opens the panel.
        window(R.id.iv_float).findViewById(R.id.iv_float).performClick();
        panel = ShadowDialog.getLatestDialog();
        // Waiting for main_id to end with the logged-in name shows that the home has bound this
        // account's details, not just that the dialog is up.
        TestApp.await(() -> panel.isShowing() && text(ViewHome.instance.containerView, R.id.main_id).endsWith(WancmsSDKAppService.userinfo.username));
    }

    @Test
    public void iconOpensThePanelComesBackWhenItClosesAndGoesOnLogout() throws Exception {
        login("player1");
        open();
        // While the panel is open the icon's window is not attached, so window() returns null.
        // After the panel closes, the icon is found again.
        assertNull(window(R.id.iv_float));
        assertEquals("手机: 138****0001", text(ViewHome.instance.containerView, R.id.main_phone));
        TestApp.await(() -> text(ViewHome.instance.containerView, R.id.tv_yue).equals("平台币: 100.00"));
        assertEquals(View.VISIBLE, ViewHome.instance.containerView.findViewById(R.id.v_red).getVisibility());
        click(panel.findViewById(R.id.close));
        assertFalse(panel.isShowing());
        assertNotNull(window(R.id.iv_float));
        game.click("注销");
        TestApp.await(() -> window(R.id.iv_float) == null);
    }

    @Test
    public void giftIsClaimedAndItsCodeCopied() throws Exception {
        login("player1");
        open();
        // Tab 2 is the gift page, and list() returns only after its first row exists.
        ListView list = list(2, R.id.gift_list);
        click(row(list, 0), "领取");
        // The code field is filled from the claim reply, so it is awaited rather than read at
        // once.
        TestApp.await(() -> text(row(list, 0), R.id.code).startsWith("GIFT-"));
        click(row(list, 0), "复制");
        ClipboardManager clipboard = (ClipboardManager) game.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the shown code on the clipboard as the first item of its primary
        // clip.
        assertEquals(text(row(list, 0), R.id.code), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void oneKeyClaimOpensTheQuickCopyWindowTheFirstTime() throws Exception {
        login("player1");
        open();
        list(2, R.id.gift_list);
        click(page(), "一键领取");
        // The quick-copy window is found by its close button. Its appearance shows the one-key
        // claim closed the panel and opened it.
        TestApp.await(() -> window(R.id.iv_close) != null);
        assertEquals("一键领取成功", ShadowToast.getTextOfLatestToast());
        assertFalse(panel.isShowing());
        assertEquals(3, ((ListView) window(R.id.iv_close).findViewById(R.id.gift_list)).getCount());
    }

    @Test
    public void couponClaimMovesItToMyCoupons() throws Exception {
        login("player1");
        open();
        ListView list = list(3, R.id.coupon_list);
        // Claiming takes a coupon off this list, so the count is compared with one less than
        // before the tap.
        int count = list.getCount();
        click(row(list, 0).findViewById(R.id.deduction_get));
        TestApp.await(() -> list.getCount() == count - 1);
        assertEquals("领取成功，请在我的抵扣券中查看", ShadowToast.getTextOfLatestToast());
        click(page(), "我的抵扣券");
        List<View> lists = new ArrayList<>();
        // After the switch, the page holds two coupon_list views. collect walks the whole tree
        // because findViewById would return only the first. The second list is expected to hold
        // the claimed coupon.
        TestApp.await(() -> {
            lists.clear();
            collect(page(), R.id.coupon_list, lists);
            return lists.size() == 2 && ((ListView) lists.get(1)).getCount() == 1;
        });
    }

    @Test
    public void activityOpensItsPageWhoseScriptClosesThePanel() throws Exception {
        login("player1");
        open();
        ListView list = list(4, R.id.activity_list);
        list.performItemClick(row(list, 0), 0, 0);
        WebView web = top(page()).findViewById(R.id.wv_content);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/wancms/page?id=1"));
        // With checkActivities on, startActivity throws when no app handles the intent, so the
        // page's client shows its message toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);  // no app here takes weixin:
        // true means the client dealt with the link itself instead of letting the WebView load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/business"));
        assertEquals("请检查是否安装客户端", ShadowToast.getTextOfLatestToast());
        // The bridge is called off the main thread, as a page script would, so the panel closes
        // later and the test waits for it.
        script(web, bridge -> bridge.backGame());
        TestApp.await(() -> !panel.isShowing() && window(R.id.iv_float) != null);
    }

    @Test
    public void messagePageRefreshesWithMorePagesAndOpensAMessage() throws Exception {
        List<Map<String, Object>> messages = SdkApi.accounts.get("player1").messages;
        // Eleven copies of the first message are put at the front, each at index 0. The list then
        // starts with the copy numbered 11 and the server holds twelve messages.
        for (int i = 1; i <= 11; i++) {
            Map<String, Object> message = new HashMap<>(messages.get(0));
            message.put("title", "活动" + i);
            message.put("url", "http://localhost/message/" + i);
            messages.add(0, message);
        }
        login("player1");
        open();
        click(ViewHome.instance.containerView.findViewById(R.id.fl_notice));
        ListView list = top(ViewHome.instance.containerView).findViewById(R.id.message_list);
        // The first page shows 10 of the 12 messages, so there is more to load.
        TestApp.await(() -> list.getCount() == 10);
        refreshed(top(ViewHome.instance.containerView));
        // A pull refresh reloads from the first page, so the count is 10 again rather than
        // growing.
        TestApp.await(() -> list.getCount() == 10);
        list.performItemClick(row(list, 0), 0, 0);
        // Row 0 is the copy added last. Opening it hides its v_red marker and loads its url in the
        // page over the list.
        assertEquals("活动11", text(row(list, 0), R.id.title));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.v_red).getVisibility());
        WebView web = top(ViewHome.instance.containerView).findViewById(R.id.wv_content);
        assertEquals("http://localhost/message/11", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void giftAndActivityListsRefreshAndLoadTheirNextPage() throws Exception {
        SdkApi.Game config = SdkApi.games.get("1001");
        // Copies of the first gift and notice, each with a new id, make both lists longer than one
        // page.
        for (int i = 4; i <= 14; i++) {
            Map<String, Object> gift = new HashMap<>(config.gifts.get(0));
            gift.put("giftid", "" + i);
            config.gifts.add(gift);
            Map<String, Object> notice = new HashMap<>(config.notices.get(0));
            notice.put("id", "" + i);
            notice.remove("tag");  // a notice of no category
            config.notices.add(notice);
        }
        login("player1");
        open();
        ListView gifts = list(2, R.id.gift_list);
        refreshed(page());
        // autoLoadMore asks for the next page, and a count above 10 shows that it was appended.
        page().<SmartRefreshLayout>findViewById(R.id.smart_refresh_layout).autoLoadMore();
        TestApp.await(() -> gifts.getCount() > 10);
        assertEquals(12, gifts.getCount());
        ListView notices = list(4, R.id.activity_list);
        refreshed(page());
        // Refreshing the activity tab also resets it to its first page of 10 rows.
        assertEquals(10, notices.getCount());
    }

    @Test
    public void failedRepliesLeaveThePanelUsable() throws Exception {
        login("player1");
        open();
        settings();
        click(top(), "修改手机");
        enterCode("7:13800000001");
        // The server stops after the code is entered, so the unbind request fails. The loading
        // cover rl_load must still be taken down.
        game.server.stop();
        click(top(), "确认解绑");
        TestApp.await(() -> panel.findViewById(R.id.rl_load).getVisibility() == View.GONE);

        click(panel.findViewById(R.id.close));
        // Clicking the icon asks the server for the user info, which now fails.
        window(R.id.iv_float).findViewById(R.id.iv_float).performClick();  // its user info fails
        settings();
        assertEquals(1, ((ViewGroup) ViewHome.instance.containerView.findViewById(R.id.fl_container)).getChildCount());
    }

    @Test
    public void aDeletedRecordingsThumbnailGoesWithIt() throws Exception {
        File dir = new File(game.activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "aiqu_screen_record");
        dir.mkdirs();
        File first = new File(dir, "first.mp4"), second = new File(dir, "second.mp4");
        for (File file : new File[]{first, second}) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            }
        }
        // first is made a minute newer than second, so first is shown in row 0 and second moves up
        // to row 0 once first is deleted.
        first.setLastModified(second.lastModified() + 60000);
        Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Only first gets a frame, so any bitmap in row 0 after the deletion would be a leftover
        // of the deleted file.
        ShadowMediaMetadataRetriever.addFrame(first.getAbsolutePath(), 0, frame);  // the second has no frame to show
        login("player1");
        open();
        click(ViewHome.instance.containerView, "视频录制");
        ListView list = top().findViewById(R.id.list);
        TestApp.await(() -> thumbnail(row(list, 0)) != null);
        row(list, 0).findViewById(R.id.ll_view).performLongClick();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        assertEquals("second.mp4", text(row(list, 0), R.id.title));
        // Running the looper for 100 ms lets any posted image work for the new row 0 run before
        // the check.
        idle(100);
        assertNull(thumbnail(row(list, 0)));
    }

    @Test
    public void phoneIsBoundThenUnbound() throws Exception {
        SdkApi.accounts.get("test001").isRz = true;  // an account with no phone that logs in without the real-name page
        login("test001");
        open();
        // main_phone_djbd is shown for an account that has no phone bound.
        assertEquals(View.VISIBLE, ViewHome.instance.containerView.findViewById(R.id.main_phone_djbd).getVisibility());
        settings();
        click(top(), "绑定手机");
        type(R.id.phone_et, "13900000002");
        enterCode("4:13900000002");
        click(top(), "立即绑定");
        // Both the settings page's bind status and the home's phone line must change before the
        // unbind starts.
        TestApp.await(() -> "139****0002".equals(text(top(), R.id.bind_status))
                && "手机: 139****0002".equals(text(ViewHome.instance.containerView, R.id.main_phone)));

        click(top(), "修改手机");
        assertEquals("您的手机号:139****0002", text(top(), R.id.phone));
        enterCode("7:13900000002");
        click(top(), "确认解绑");
        TestApp.await(() -> "去绑定".equals(text(top(), R.id.bind_status)));
        // The server's own account record no longer has a phone once the unbind succeeds.
        assertEquals("", SdkApi.accounts.get("test001").phone);
    }

    @Test
    public void changedPasswordLogsIn() throws Exception {
        login("player1");
        open();
        settings();
        click(top(), "修改密码");
        type(R.id.old_password, "123456");
        type(R.id.new_password, "654321");
        type(R.id.new_password2, "654321");
        click(top(), "确认修改");
        // The page on top changes to one that holds trumpet_re once the change has been accepted.
        TestApp.await(() -> top().findViewById(R.id.trumpet_re) != null);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        game.click("注销");
        TestApp.login(game, "player1", "654321");
        TestApp.await(() -> window(R.id.iv_float) != null);
    }

    @Test
    public void realNameIsVerified() throws Exception {
        login("player1");
        // The flag is cleared after login, so login does not stop at the real-name page, while the
        // panel's user info asks for the check again.
        SdkApi.accounts.get("player1").isRz = false;  // the server asks for it again
        open();
        settings();
        click(top(), "实名认证");
        type(R.id.name_et, "张三");
        type(R.id.number_et, "110101199001011234");
        click(top(), "提交认证");
        TestApp.await(() -> "认证成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(SdkApi.accounts.get("player1").isRz);
        ViewGroup home = (ViewGroup) ViewHome.instance.containerView.findViewById(R.id.fl_container);
        // Child 1 of fl_container is the settings page above the home, and its bind_real label has
        // been refreshed.
        assertEquals("已实名", text(home.getChildAt(1), R.id.bind_real));
    }

    @Test
    public void billsListTheAccountsChargesWithTheGamesOrderPaidInCoins() throws Exception {
        login("player1");
        game.click("支付");
        // The pay button is awaited as enabled, since tapping it earlier would do nothing.
        TestApp.await(() -> ShadowDialog.getLatestDialog() instanceof WindowCharge
                && TestApp.view(ShadowDialog.getLatestDialog(), "btn_pay").isEnabled());
        TestApp.view(ShadowDialog.getLatestDialog(), "btn_pay").performClick();
        TestApp.await(() -> game.results().contains("onPayResult: success"));
        open();
        settings();
        click(top(), "充值记录");
        ListView list = top().findViewById(R.id.charge_list);
        // Two rows are expected: the charge just paid, dated today and shown first, and one the
        // server already held.
        TestApp.await(() -> list.getCount() == 2);
        assertEquals(LocalDate.now().toString(), text(row(list, 0), R.id.time));
        assertEquals("平台币", text(row(list, 0), R.id.type));
        assertEquals("6.0", text(row(list, 0), R.id.money));
        assertEquals("2024-05-01", text(row(list, 1), R.id.time));
    }

    @Test
    public void recoveredAccountIsWarnedThenLoggedOutToTheLoginWindow() throws Exception {
        // These flags make the server report the account as recovered, and the message is shown in
        // the warning dialog.
        SdkApi.accounts.get("player1").recovery = true;
        SdkApi.accounts.get("player1").recoveryMessage = "该账号已被找回，请重新登录";
        login("player1");
        window(R.id.iv_float).findViewById(R.id.iv_float).performClick();
        TestApp.await(() -> ShadowDialog.getLatestDialog() instanceof XHHSDialog);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("该账号已被找回，请重新登录", ((TextView) warning.findViewById(R.id.tv_content)).getText().toString());
        click(warning.findViewById(R.id.tv_confirm));
        TestApp.await(() -> game.results().contains("onLogoutResult: success"));
        // Confirming the warning logs the game out and shows the login window again.
        assertTrue(WindowLogin.getInstance(game.activity).isShowing());
    }

    @Test
    public void subAccountIsAdded() throws Exception {
        login("player1");
        open();
        click(ViewHome.instance.containerView.findViewById(R.id.ll_home_xiaohaogl));
        ListView list = top().findViewById(R.id.trumpet_list);
        TestApp.await(() -> list.getCount() == 1);
        click(top().findViewById(R.id.add_trumpet2));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_nick)).setText("新小号");
        click(dialog.findViewById(R.id.tv_confirm));
        // The new sub-account is added as the second row, after the one the account already had.
        TestApp.await(() -> list.getCount() == 2);
        assertEquals("新小号", text(row(list, 1), R.id.trumpet_name));
    }

    @Test
    public void topUpReachesThePayPage() throws Exception {
        login("player1");
        open();
        TestApp.await(() -> text(ViewHome.instance.containerView, R.id.tv_yue).equals("平台币: 100.00"));
        click(ViewHome.instance.containerView.findViewById(R.id.ll_gocharge));
        assertEquals("100.00", text(top(), R.id.tv_money_ky));
        click(top(), "支付宝支付");
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it.
        TestApp.await(() -> shadowOf(game.activity).peekNextStartedActivity() != null);
        Intent pay = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(AlipayH5WebActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getStringExtra("url").contains("/wancms/ptbpage?orderid="));

        // This advances the main looper's clock by 5 s so that the pay buttons accept a tap again.
        idle(5000);  // the pay buttons take no second tap for a while
        click(top(), "微信支付");
        WebView web = top().findViewById(R.id.wv_content);
        TestApp.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url.contains("/wancms/ptbpage?orderid="));

        // The order is marked paid on the server through its own path. Fetching the pay url
        // afterwards shows the paid state.
        new URL(game.server.url() + "standin/paid?orderid=" + Uri.parse(url).getQueryParameter("orderid")).openStream().close();
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("已支付"));
        }
        click(top().findViewById(R.id.back));
        // Going back reloads the balance, which moves from 100.00 to 200.00 after the paid order.
        TestApp.await(() -> text(ViewHome.instance.containerView, R.id.tv_yue).equals("平台币: 200.00"));
    }

    @Test
    public void switchAccountLogsTheGameOut() throws Exception {
        login("player1");
        open();
        click(ViewHome.instance.containerView.findViewById(R.id.fl_switch));
        // Confirming the switch logs the game out, closes the panel and takes the icon away.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        TestApp.await(() -> game.results().contains("onLogoutResult"));
        assertFalse(panel.isShowing());
        assertNull(window(R.id.iv_float));
    }

    @Test
    public void cancelledAccountLogsOutFromItsPage() throws Exception {
        login("player1");
        open();
        settings();
        click(top(), "账号注销");
        WebView web = top().findViewById(R.id.wv_content);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("AccountCancel?username=player1"));
        script(web, bridge -> {
            // The page reports the deletion result and then closes the panel, and the game
            // receives a logout.
            bridge.onAccountDeleteResult("1");
            bridge.backGame();
        });
        TestApp.await(() -> game.results().contains("onLogoutResult"));
        TestApp.await(() -> !panel.isShowing() && window(R.id.iv_float) == null);
    }

    @Test
    public void toolboxCardsFollowTheInitSwitchesAndOpenTheirPages() throws Exception {
        login("player1");
        open();
        ViewGroup cards = ViewHome.instance.containerView.findViewById(R.id.gl_container);
        // Each pair is a card's title and the title of the page that card opens, in card order.
        String[][] shown = {{"翻译", "翻译工具"}, {"加速器", "加速器"}, {"连点器", "连点器"}, {"视频录制", "录屏工具"}};
        assertEquals(shown.length, cards.getChildCount());
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i][0], text(cards.getChildAt(i), R.id.tv_toolbox_title));
            click(cards.getChildAt(i));
            assertEquals(shown[i][1], text(top(), R.id.title));
            // Going back removes the card's page, so top() is the home's page again for the next
            // card.
            click(top().findViewById(R.id.back));
        }
        click(panel.findViewById(R.id.close));

        Map<String, Object> switches = SdkApi.games.get("1001").switches;
        switches.put("toolboxTranslateEnabled", false);
        switches.put("toolboxClickEnabled", false);
        // This runs the SDK's init again with empty callbacks, so the changed switches reach
        // gameInfo. The next open() builds its cards from them.
        com.selroza.sdk.util.GetDataImpl.getInstance(game.activity).init(() -> { }, () -> { });
        TestApp.await(() -> !WancmsSDKAppService.gameInfo.toolboxClickEnabled);
        open();
        ViewGroup now = ViewHome.instance.containerView.findViewById(R.id.gl_container);
        assertEquals(2, now.getChildCount());
        assertEquals("加速器", text(now.getChildAt(0), R.id.tv_toolbox_title));
        assertEquals("视频录制", text(now.getChildAt(1), R.id.tv_toolbox_title));
    }

    @Test
    public void acceleratorsFloatSwitchShowsTheSpeedBarAndBothStartAndStopSpeedAtTheConfigsSpeed() throws Exception {
        // The speed mode is set from the toolbox config that the server sent, so this wait makes
        // sure the config has been applied before speed is used.
        TestApp.await(() -> AndroidToolbox.getSpeedMode() == SpeedMode.H5_JS_TIME);  // the stand-in's config came
        login("player1");
        open();
        click(ViewHome.instance.containerView, "全局加速节省时间");
        View page = top();
        // The speed bar is already showing because the float switch is on in the init reply.
        assertNotNull(window(R.id.iv_start));  // the switch is on by the init reply
        click(page.findViewById(R.id.sw_float));
        assertNull(window(R.id.iv_start));
        click(page.findViewById(R.id.sw_float));
        View bar = window(R.id.iv_start);
        assertNotNull(bar);

        click(page, "开始加速");
        assertEquals("加速中", text(page, R.id.tv_state));
        assertEquals(View.VISIBLE, bar.findViewById(R.id.iv_stop).getVisibility());
        // Both clocks are sampled, the looper's clock is advanced 1000 ms, and ToolboxTime is
        // expected to have moved twice as far, about 2000 ms, within 5 ms.
        long virtual = ToolboxTime.elapsedRealtime(), real = SystemClock.elapsedRealtime();
        idle(1000);
        assertEquals(2 * (SystemClock.elapsedRealtime() - real), ToolboxTime.elapsedRealtime() - virtual, 5);

        click(bar.findViewById(R.id.iv_stop));
        assertEquals("未加速", text(page, R.id.tv_state));
        assertEquals(View.VISIBLE, bar.findViewById(R.id.iv_start).getVisibility());
        // Once speed is stopped, ToolboxTime passes time at the normal rate: 1000 ms in gives 1000
        // ms out.
        assertEquals(1000, ToolboxTime.deltaMillis(1000));
        click(bar.findViewById(R.id.iv_start));
        // Starting speed from the bar also updates the page's button text.
        assertEquals("停止加速", text(page, R.id.tv_speed));
    }

    @Test
    public void acceleratorPageShowsSpeedThatTheToolboxsConfigStarted() throws Exception {
        // A separate server is started because the toolbox config must be stored before the game
        // starts and reads it. The game from the @Before method is replaced.
        StandInServer server = TestApp.startServer();
        JsonObject config = new JsonObject();
        config.addProperty("speedMode", "H5_JS_TIME");
        config.addProperty("autoEnableSpeed", true);
        ToolboxApi.set("com.almevio.wsdk", config);
        game = TestApp.startGame(server);
        // autoEnableSpeed turns speed on once the config arrives, before anyone opens the
        // accelerator page.
        TestApp.await(AndroidToolbox::isSpeedEnabled);
        login("player1");
        open();
        click(ViewHome.instance.containerView, "全局加速节省时间");
        assertEquals("加速中", text(top(), R.id.tv_state));
        assertEquals("停止加速", text(top(), R.id.tv_speed));
        assertEquals(View.VISIBLE, window(R.id.iv_stop).findViewById(R.id.iv_stop).getVisibility());
    }

    // ---- helpers ----

    /** The root of the window (not a dialog) over the game that holds a view with this id, or null. */
    private View window(int id) {
        // ShadowWindowManagerImpl lists the views added through the WindowManager. The attached
        // check makes a window that has been taken off count as gone.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(game.activity.getWindowManager())).getViews()) {
            if (view.findViewById(id) != null && view.isAttachedToWindow()) return view;
        }
        return null;
    }

    /** Pulls the page's list down and waits until the refresh has ended. */
    private static void refreshed(View page) throws Exception {
        SmartRefreshLayout refresh = page.findViewById(R.id.smart_refresh_layout);
        // autoRefresh starts the refresh. Each round runs the looper another 100 ms so its delays
        // and animations finish, until the state is None again.
        refresh.autoRefresh();
        TestApp.await(() -> {
            idle(100);
            return refresh.getState() == RefreshState.None;
        });
    }

    /** Opens the account centre from the home's settings icon. */
    private void settings() {
        click(ViewHome.instance.containerView.findViewById(R.id.iv_home_setting));
    }

    /** The page shown under the tab bar. */
    private ViewGroup page() {
        // fl_page holds only the current tab's page, as its child 0.
        return (ViewGroup) ((ViewGroup) panel.findViewById(R.id.fl_page)).getChildAt(0);
    }

    /** Opens a tab (1-4) and waits until the list of this id on its page has rows. */
    private ListView list(int tab, int id) throws Exception {
        // Any tab other than 2 or 3 opens tab 4. Tab 1 is not covered by this helper.
        click(panel.findViewById(tab == 2 ? R.id.tab_ll_2 : tab == 3 ? R.id.tab_ll_3 : R.id.tab_ll_4));
        TestApp.await(() -> {
            ListView list = page().findViewById(id);
            // The row view must exist, not just the adapter count, because row() reads child views
            // that appear only after layout.
            return list.getCount() > 0 && row(list, 0) != null;
        });
        // The list is looked up again here instead of being kept from the wait.
        return page().findViewById(id);
    }

    /** The page over the home (or over a tab page's own container). */
    private ViewGroup top() {
        return top(ViewHome.instance.containerView);
    }

    private static ViewGroup top(View root) {
        // Pages opened over a page are added to its fl_container, so the last child is the one
        // shown.
        ViewGroup container = root.findViewById(R.id.fl_container);
        return (ViewGroup) container.getChildAt(container.getChildCount() - 1);
    }

    /**
     * Walks the tree depth first with parents before children, so found lists the views in tree
     * order.
     */
    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    /** Calls the page's script bridge from a thread of its own, as a web page's script does. */
    private static void script(WebView web, java.util.function.Consumer<ViewWeb.JsBrigeInterface> call) throws Exception {
        // This takes the object that the page registered under "JsBridge". join waits for the call
        // itself, but any work the call posts to the main thread is still pending afterwards.
        ViewWeb.JsBrigeInterface bridge = (ViewWeb.JsBrigeInterface) shadowOf(web).getJavascriptInterface("JsBridge");
        Thread thread = new Thread(() -> call.accept(bridge));
        thread.start();
        thread.join();
    }

    /** Asks for an SMS code and types the one that the stand-in sent. */
    private void enterCode(String key) throws Exception {
        click(top(), "获取验证码");
        // The server records each code it sends in SdkApi.codes, so the code can be typed only
        // after it shows up there.
        TestApp.await(() -> SdkApi.codes.containsKey(key));
        type(R.id.yzm_et, SdkApi.codes.get(key));
    }

    private void type(int id, String text) {
        ((TextView) top().findViewById(id)).setText(text);
    }

    private static View row(ListView list, int position) {
        // The looper is idled first so that pending layout has made the rows. The position is
        // turned into a child index, and a row that is scrolled out of view gives null.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The picture that a recording's row shows, or null. */
    private static Bitmap thumbnail(View row) {
        Drawable image = ((ImageView) row.findViewById(R.id.image)).getDrawable();
        // Null when the row shows no BitmapDrawable, as when no frame could be taken from the
        // file.
        return image instanceof BitmapDrawable ? ((BitmapDrawable) image).getBitmap() : null;
    }

    /** The text of the view under root, or null when it has none. */
    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    private static void idle(long millis) {
        // idleFor advances the main looper's clock by this much, running the delayed tasks that
        // fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void click(View view) {
        view.performClick();
        // Idling after the click runs the work it posted before the test reads the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view that shows this text, or the nearest of its parents that takes taps. */
    private static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The first match is used. The loop then climbs to the first ancestor with a click
        // listener, because the text often sits in a child TextView of a clickable row.
        View view = found.get(0);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        click(view);
    }
}
