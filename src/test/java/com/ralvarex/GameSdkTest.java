/*
 * Starts a game through TestApp and drives the SDK calls end to end against the test server. The
 * game's controls are reached by their labels through game.click, and some calls go straight to
 * SDKWrapper with JSON built from AppActivity.ROLE. What came back is read from game.results(),
 * toasts, ChannelApi.ROLES or the log under BRLogger.TAG. Answers arrive asynchronously, so the
 * checks follow TestApp.await or an idle of the main looper.
 */
package com.ralvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.almevio.wsdk.Util.UConstants;
import com.google.gson.JsonObject;
import com.ralvarex.game.PrivacyActivity;
import com.ralvarex.game.ProtocolActivity;
import com.ralvarex.game.QuestionnaireActivity;
import com.ralvarex.game.SDKWrapper;
import com.selroza.sdk.WancmsSDKAppService;
import com.weltania.android.utils.BRLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import standin.ChannelApi;
import standin.StandInServer;

/** The game's SDK calls from AppActivity through the aggregator and the channel SDK. */
@RunWith(RobolectricTestRunner.class)
public class GameSdkTest {

    /**
     * The key under which ChannelApi.ROLES keeps the test role; replacing r1 in the role JSON
     * changes it, which the unknown-type test relies on.
     */
    private static final String ROLE_KEY = "1001/s1/r1";

    @Test
    public void initReportsSuccessToTheGame() throws Exception {
        TestApp.Game game = TestApp.startGame();
        assertTrue(game.results().startsWith("onInitResult: success"));
        assertEquals("初始化成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void initWithTheServersUnreachableReportsFailureToTheGame() throws Exception {
        StandInServer server = TestApp.startServer();
        // Stopped before the game receives it, so init has no server to reach.
        server.stop();
        TestApp.Game game = TestApp.startGame(server);
        // results() as the assertion message shows what the game did get.
        assertTrue(game.results(), game.results().startsWith("onInitResult: fail"));
    }

    @Test
    public void loginThatTheChannelServerFailsReportsFailureToTheGame() throws Exception {
        StandInServer server = TestApp.startServer();
        // Every request under /down/ gets HTTP 500 with the body busy.
        server.handle("/down/", exchange -> StandInServer.reply(exchange, 500, "text/plain", "busy"));
        TestApp.Game game = TestApp.startGame(server);
        // Set only after the start, so init kept the normal base and only the login goes to the
        // failing path.
        UConstants.URL_BASE = server.url() + "down/";
        TestApp.login(game, "player1", "123456");
        assertTrue(game.results(), game.results().contains("onLoginResult: fail"));
    }

    @Test
    public void roleUploadOfEachTypeReachesTheStandInWithTheRoleFields() throws Exception {
        TestApp.Game game = TestApp.startGame();
        for (int type = 1; type <= 5; type++) {
            game.click("角色" + type);
            String level = String.valueOf(10 * type);
            // Every type uploads under the same key and overwrites the record, so waiting for
            // rolelevel 10 × type (30 for type 3) shows that this upload arrived.
            TestApp.await(() -> ChannelApi.ROLES.containsKey(ROLE_KEY)
                    && level.equals(ChannelApi.ROLES.get(ROLE_KEY).get("rolelevel").getAsString()));
        }
        JsonObject role = ChannelApi.ROLES.get(ROLE_KEY);
        // Checked against the last upload, type 5; the loop already covered rolelevel.
        String[][] fields = {{"rolename", "勇者"}, {"servername", "一区"}, {"viplevel", "2"}, {"partyid", "g1"},
                {"partyname", "龙之队"}, {"rolepower", "12000"}, {"rolebalance", "300"}, {"rolecdt", "1700000000"},
                {"profession", "勇者"}, {"partyroleid", "1"}, {"channelname", "qijiegm3"}};
        for (String[] field : fields) {
            // The field name doubles as the assertion message.
            assertEquals(field[0], field[1], role.get(field[0]).getAsString());
        }
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // roleData keeps the last role as text whose final lines are the server, the name and the
        // id.
        assertTrue(WancmsSDKAppService.roleData.toString().endsWith("游戏区服：一区\n角色名：勇者\n角色ID：r1"));
    }

    @Test
    public void roleWithAnUnknownTypeOrAMissingKeyUploadsNothing() throws Exception {
        TestApp.startGame();
        SDKWrapper sdk = SDKWrapper.getInstance();
        // Type 6, which no button sends, under role r6.
        sdk.submitRoleData(String.format(AppActivity.ROLE, 6, 60).replace("r1", "r6"));
        // Type 1 under r7, with roleVip removed.
        sdk.submitRoleData(String.format(AppActivity.ROLE, 1, 10).replace("r1", "r7").replace("\"roleVip\":\"2\",", ""));
        // A valid type 2 under r1. Once it arrives, the key set must hold r1's key alone, so
        // neither r6 nor r7 was uploaded.
        sdk.submitRoleData(String.format(AppActivity.ROLE, 2, 20));
        TestApp.await(() -> ChannelApi.ROLES.containsKey(ROLE_KEY));
        assertEquals(Collections.singleton(ROLE_KEY), ChannelApi.ROLES.keySet());
    }

    @Test
    public void logoutBeforeAnyLoginDoesNothing() throws Exception {
        TestApp.Game game = TestApp.startGame();
        // Counted first, so any toast the logout shows fails the last check.
        int toasts = ShadowToast.shownToastCount();
        game.click("注销");
        // Runs any posted work before checking that nothing happened.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(game.results().contains("onLogoutResult"));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void exitAsksAndEachAnswerReachesTheGame() throws Exception {
        TestApp.Game game = TestApp.startGame();
        // Cancel comes first, because confirming finishes the activity and no second exit could
        // follow.
        int[] answers = {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE};
        String[] toasts = {"退出取消", "退出成功"};
        for (int i = 0; i < 2; i++) {
            game.click("退出");
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(answers[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            // Only the confirmed exit (i == 1) finishes the activity.
            assertEquals(i == 1, game.activity.isFinishing());
        }
    }

    @Test
    public void agreementOpensTheRightPageWithTheUrl() throws Exception {
        TestApp.Game game = TestApp.startGame();
        game.click("用户协议");
        assertStarted(game.activity, ProtocolActivity.class, "https://portal.example/privacy/user.html");
        game.click("隐私政策");
        assertStarted(game.activity, PrivacyActivity.class, "https://portal.example/privacy/private.html");
        // Type 2 opens the privacy page with whatever url the JSON holds.
        SDKWrapper.getInstance().agreement("{\"type\":2,\"url\":\"http://localhost/p.html\"}");
        assertStarted(game.activity, PrivacyActivity.class, "http://localhost/p.html");
        game.click("问卷");
        assertStarted(game.activity, QuestionnaireActivity.class, AppActivity.QUESTIONNAIRE);
    }

    private static void assertStarted(Activity from, Class<?> page, String url) {
        // Pops the next started intent, so consecutive calls check consecutive starts in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
    }

    @Test
    public void activityAndPermissionResultsReachTheChannel() throws Exception {
        TestApp.Game game = TestApp.startGame();
        // Request code 7 and RESULT_OK (-1) should appear in the channel's log line, as should the
        // permission call's code 8.
        game.activity.onActivityResult(7, Activity.RESULT_OK, null);
        game.activity.onRequestPermissionsResult(8, new String[] {"android.permission.CAMERA"}, new int[] {0});
        StringBuilder log = new StringBuilder();
        // Joins every message logged under BRLogger.TAG so the checks can search it.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(BRLogger.TAG)) log.append(item.msg).append('\n');
        assertTrue(log.toString().contains("onActivityResult...start...7...-1...null"));
        assertTrue(log.toString().contains("onRequestPermissionsResult...start...8...[android.permission.CAMERA]...[0]"));
    }
}
