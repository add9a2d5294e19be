/*
 * Exercises WindowLogin page by page: account login, logout and switching, the privacy prompt,
 * quick and phone registration, password reset, real-name verification, sub-accounts and the
 * saved-account dropdown. Each test starts a fresh game in start() and opens the window with the
 * game's button. It reads views by resource name from whichever page is on top, using
 * TestApp.onTop. Small helpers act on the pages: type sets text, tap clicks, submit clicks and
 * accepts the privacy prompt if one appears, and answer handles that prompt explicitly. Server
 * effects are read from the ChannelApi and SdkApi maps, and callbacks from game.results(), a
 * newline-separated log.
 */
package com.selroza.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvarex.TestApp;
import com.selroza.sdk.db.UserLoginInfoDao;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ChannelApi;
import standin.SdkApi;

/**
 * The SDK's login window, opened by the game's 登录 control, through each of its pages to the
 * game's onLoginResult.
 */
@RunWith(RobolectricTestRunner.class)
public class WindowLoginTest {

    private TestApp.Game game;
    /**
     * Set only by open(). Tests that log in through TestApp.login alone leave it null.
     */
    private WindowLogin window;

    @Before
    public void start() throws Exception {
        game = TestApp.startGame();
    }

    @Test
    public void accountLoginReachesTheGameThenAgainAfterLogoutAndAsASwitch() throws Exception {
        TestApp.login(game, "player1", "123456");
        // The login callback is the second line of the results log.
        String result = game.results().split("\n")[1];
        // Captures the uid from the reply's JSON with a regex, then looks up the token ChannelApi
        // issued for that uid.
        String uid = result.replaceAll(".*\"uid\":\"([^\"]*)\".*", "$1");
        String token = ChannelApi.TOKENS.get(uid);
        // The expected line is the success status, two empty fields, then JSON with a uid of
        // "player1_" plus digits, the issued token and the channel name.
        assertTrue(result, result.matches("onLoginResult: success, , , \\{\"uid\":\"player1_\\d+\",\"token\":\"" + token
                + "\",\"channelName\":\"qijiegm3\"\\}"));

        game.click("注销");
        TestApp.await(() -> game.results().contains("onLogoutResult: success"));
        // Logging in twice with no logout in between acts as a switch. The second login adds a
        // logout and a new token, giving 3 logins and 2 logouts at this point.
        TestApp.login(game, "player1", "123456");
        TestApp.login(game, "player1", "123456");
        assertEquals(3, count("onLoginResult: success"));
        String[] lines = game.results().split("\n");
        String switched = ChannelApi.TOKENS.get(uid);
        // The same uid now holds a different token, and the last callback carries it.
        assertNotEquals(token, switched);
        assertTrue(lines[lines.length - 1], lines[lines.length - 1].contains("\"token\":\"" + switched + "\""));
        assertEquals(2, count("onLogoutResult: success"));
        // AppUtil.loginOut also reports a logout to the game, bringing the count to 3.
        AppUtil.loginOut();
        TestApp.await(() -> count("onLogoutResult: success") == 3);
    }

    @Test
    public void channelServerRefusalReachesTheGameAsAFailure() throws Exception {
        // With the channel's user table empty, the channel step fails and the game receives
        // onLoginResult: fail.
        ChannelApi.USERS.clear();
        TestApp.login(game, "player1", "123456");
        assertTrue(game.results().contains("onLoginResult: fail"));
    }

    @Test
    public void wrongPasswordToastsAndStaysOnTheAccountPage() throws Exception {
        open();
        enter("player1", "654321");
        TestApp.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password keeps the window open with the username in place and reports no login
        // to the game.
        assertTrue(window.isShowing());
        assertEquals("player1", text("et_username"));
        assertFalse(game.results().contains("onLoginResult"));
    }

    @Test
    public void eyeShowsAndHidesThePassword() throws Exception {
        open();
        // The initial, hidden input type is kept so the second tap can be checked to restore it.
        int hidden = ((TextView) top("et_password")).getInputType();
        tap("iv_eyes");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((TextView) top("et_password")).getInputType());
        tap("iv_eyes");
        assertEquals(hidden, ((TextView) top("et_password")).getInputType());
    }

    @Test
    public void privacyPromptBlocksOnCancelAndStoresConsentOnOk() throws Exception {
        open();
        type("et_username", "player1");
        type("et_password", "123456");
        // A plain tap rather than submit, so the prompt stays up for answer to pick a button.
        tap("sumbit");
        answer("tv_cancel");
        assertEquals("请同意隐私政策后再进行登录", ShadowToast.getTextOfLatestToast());
        // Cancelling stores no consent and never shows the loading view, so no login request
        // starts.
        assertFalse(SharedPrefs.getValue(game.activity, "isAgreePrivacy", false));
        assertEquals(View.GONE, TestApp.view(window, "ll_login_loading").getVisibility());

        tap("sumbit");
        // Confirming stores isAgreePrivacy in SharedPrefs, and the login goes on to the
        // sub-account list.
        answer("tv_confirm");
        assertTrue(SharedPrefs.getValue(game.activity, "isAgreePrivacy", false));
        TestApp.await(() -> top("trumpet_listview") != null);
        // After the list is closed and the form is submitted again, no new dialog appears, because
        // consent is already stored.
        Dialog prompt = ShadowDialog.getLatestDialog();
        tap("trumpet_finish");
        tap("sumbit");
        assertEquals(prompt, ShadowDialog.getLatestDialog());
    }

    @Test
    public void quickRegisterShowsTheAccountSavesItsPictureAndLogsIn() throws Exception {
        open();
        tap("tv_login_quick_register");
        // Quick register fills in a generated name and password before the form is submitted.
        TestApp.await(() -> !text("et_username").isEmpty());
        String name = text("et_username");
        String password = text("et_password");
        submit("sumbit");
        // The next page shows the new account's name and password, which must match what was
        // filled in.
        TestApp.await(() -> top("tv_account") != null);
        assertEquals(name, text("tv_account"));
        assertEquals(password, text("tv_pwd"));
        tap("answer_detail_send");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The new account still has to pass real-name verification and bind a phone before the
        // game gets its login.
        verifyAndEnter("13900000005");
        assertTrue(game.results().contains("onLoginResult: success"));
        // The registered account is saved locally as the last logged-in user.
        assertEquals(name, UserLoginInfoDao.getInstance(game.activity).getUserInfoLast().username);
    }

    @Test
    public void phoneRegisterNeedsTheIssuedCode() throws Exception {
        open();
        tap("tv_login_phone");
        type("et_phone", "13900000002");
        tap("btn_get_identifycode");
        // The server files each issued code under a key of the code type and the phone, here type
        // 4.
        TestApp.await(() -> SdkApi.codes.containsKey("4:13900000002"));
        String code = SdkApi.codes.get("4:13900000002");
        // Types a code that is certain to differ from the one issued.
        type("et_yzm", code.equals("111111") ? "222222" : "111111");
        submit("sumbit");
        TestApp.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(top("tv_account"));

        type("et_yzm", code);
        // A plain tap is enough here, because consent was given on the first submit.
        tap("sumbit");
        TestApp.await(() -> top("tv_account") != null);
        assertEquals("13900000002", text("tv_account"));
        // The page shows the password the server stored for the new phone account.
        assertEquals(SdkApi.accounts.get("13900000002").password, text("tv_pwd"));
        assertTrue(text("tv_tip").startsWith("可以使用手机号码+密码"));
        tap("answer_detail_send2");
        assertEquals("实名认证", text("title"));
    }

    @Test
    public void forgotPasswordResetsItAndTheNewOneLogsIn() throws Exception {
        open();
        // The tap on iv_pwdishow opens the reset page whose fields follow. Reset codes are filed
        // under type 5.
        tap("iv_pwdishow");
        type("phone_et", "13800000001");
        tap("btn_get_identifycode");
        TestApp.await(() -> SdkApi.codes.containsKey("5:13800000001"));
        type("yzm_et", SdkApi.codes.get("5:13800000001"));
        type("new_password", "654321");
        type("new_password2", "654321");
        tap("sumbit");
        TestApp.await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful reset closes its page, so phone_et is no longer on top.
        assertNull(top("phone_et"));
        TestApp.login(game, "player1", "654321");
        assertTrue(game.results().contains("onLoginResult: success"));
    }

    @Test
    public void unverifiedAccountPassesTheRealNamePageAndBindsAPhone() throws Exception {
        open();
        // test001 is not verified, so its login leads to the real-name page, which has btn_in.
        enter("test001", "123456");
        TestApp.await(() -> top("btn_in") != null);
        type("et_username", "张三");
        // A four-digit id is rejected with a format toast. The page stays open, so verifyAndEnter
        // can retry with an 18-digit number.
        type("et_identify", "1234");
        tap("btn_in");
        TestApp.await(() -> "身份证号码格式错误".equals(ShadowToast.getTextOfLatestToast()));
        verifyAndEnter("13900000003");
        assertTrue(game.results().contains("onLoginResult: success"));
        // The server records both the verification and the bound phone on the account.
        assertTrue(SdkApi.accounts.get("test001").isRz);
        assertEquals("13900000003", SdkApi.accounts.get("test001").phone);
    }

    @Test
    public void subAccountIsAddedAndTheChosenOneLogsIn() throws Exception {
        open();
        enter("player1", "123456");
        // player1 starts with exactly one sub-account.
        ListView list = awaitSubAccounts(1);
        tap("trumpet_add");
        Dialog add = ShadowDialog.getLatestDialog();
        // Confirming with an empty nickname is rejected and adds nothing.
        tapIn(add, "tv_confirm");
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) TestApp.view(add, "et_nick")).setText("打金号");
        tapIn(add, "tv_confirm");
        TestApp.await(() -> list.getCount() == 2);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // Position 1 is the sub-account just added. Choosing it logs in and closes the window.
        list.performItemClick(null, 1, 1);
        TestApp.await(() -> game.results().contains("onLoginResult: success"));
        assertFalse(window.isShowing());
        assertFalse(game.results().contains("\"uid\":\"player1_3\""));
    }

    @Test
    public void savedAccountDropdownFillsAndDeletes() throws Exception {
        // After a login and a logout, reopening the window prefills the last account.
        TestApp.login(game, "player1", "123456");
        game.click("注销");
        open();
        assertEquals("player1", text("et_username"));
        enter("test001", "123456");
        TestApp.await(() -> top("btn_in") != null);
        // Backing out of test001's real-name page returns to the account page with test001
        // remembered.
        tap("back");
        assertEquals("test001", text("et_username"));

        tap("iv_userselect");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(id("lv_pw"));
        // The dropdown lists both saved accounts. Row 1 is player1, and choosing it fills in its
        // saved password too.
        assertEquals(2, list.getCount());
        list.performItemClick(null, 1, 1);
        assertEquals("player1", text("et_username"));
        assertFalse(text("et_password").isEmpty());

        tap("iv_userselect");
        // Deleting row 0 removes test001 and leaves player1 in the field. Deleting the last row
        // clears the field, closes the popup and empties the local store.
        deleteRow(list, 0);
        assertEquals("player1", text("et_username"));
        deleteRow(list, 0);
        assertEquals("", text("et_username"));
        assertFalse(popup.isShowing());
        assertNull(UserLoginInfoDao.getInstance(game.activity).getUserInfoLast());
    }

    private void deleteRow(ListView list, int position) {
        // Builds the row view from the adapter and clicks its delete button. The click acts on the
        // adapter's data, not on a row drawn in the popup.
        list.getAdapter().getView(position, null, list).findViewById(id("ib_delete")).performClick();
    }

    /** Passes the real-name page, then picks the first sub-account and binds this phone. */
    private void verifyAndEnter(String phone) throws Exception {
        // The real-name page must be on top before its fields are filled. The 18-digit id passes
        // where a short one fails.
        TestApp.await(() -> top("btn_in") != null);
        type("et_username", "张三");
        type("et_identify", "110101199001011234");
        tap("btn_in");
        // Picking the first sub-account leads to the phone-binding page.
        awaitSubAccounts(1).performItemClick(null, 0, 0);
        type("phone_et", phone);
        tap("btn_get_identifycode");
        TestApp.await(() -> SdkApi.codes.containsKey("4:" + phone));
        type("yzm_et", SdkApi.codes.get("4:" + phone));
        tap("sumbit");
        // Binding closes the window first, and the game's login callback follows.
        TestApp.await(() -> !window.isShowing());
        TestApp.await(() -> game.results().contains("onLoginResult"));
    }

    private ListView awaitSubAccounts(int count) throws Exception {
        // Waits until the list exists and holds exactly count rows, so later clicks hit the
        // expected positions.
        TestApp.await(() -> top("trumpet_listview") != null && ((ListView) top("trumpet_listview")).getCount() == count);
        return (ListView) top("trumpet_listview");
    }

    private void open() throws Exception {
        game.click("登录");
        // Fetched after the click, and the test waits until it is showing before any page is read.
        window = WindowLogin.getInstance(game.activity);
        TestApp.await(window::isShowing);
    }

    private int count(String text) {
        // Counts occurrences. Splitting on the quoted text with limit -1 keeps trailing empty
        // pieces, so "aXbX" split on X gives 3 pieces, a count of 2.
        return game.results().split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    private int id(String name) {
        // Resource ids are resolved by name at run time.
        return MResource.getIdByName(game.activity, "id", name);
    }

    private View top(String name) {
        return TestApp.onTop(window, name);
    }

    private String text(String name) {
        return ((TextView) top(name)).getText().toString();
    }

    private void type(String name, String text) {
        ((TextView) top(name)).setText(text);
    }

    private void tap(String name) {
        top(name).performClick();
    }

    /** Logs in on the account page. */
    private void enter(String user, String password) {
        type("et_username", user);
        type("et_password", password);
        submit("sumbit");
    }

    /** Taps, and agrees to the privacy prompt when it comes. */
    private void submit(String name) {
        tap(name);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // When no prompt opened, for example because consent is already stored, the latest dialog
        // is the window itself. So only a different dialog that is showing gets confirmed.
        if (prompt != window && prompt.isShowing()) tapIn(prompt, "tv_confirm");
    }

    private void answer(String button) {
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Fails when no prompt opened over the window.
        assertNotEquals(window, prompt);
        tapIn(prompt, button);
    }

    private void tapIn(Dialog dialog, String name) {
        TestApp.view(dialog, name).performClick();
    }
}
