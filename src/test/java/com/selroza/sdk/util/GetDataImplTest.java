/*
 * Runs GetDataImpl against a local HTTP server started for each test, with the game id and
 * username that requests carry set first. One helper sends a set of calls and checks the failure
 * value each returns: code 0 with no message, a null code in a nested result, or null for calls
 * returning an object. The tests reach that helper by pointing the client at a closed port, or at
 * paths that answer HTML, either plain or gzipped. Other tests check the request codec end to end,
 * and that the identify and sub-account replies fill the fields the pages read.
 */
package com.selroza.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralvarex.TestApp;
import com.selrelor.tools.network.HttpManager;
import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.domain.ResultCode;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.zip.GZIPOutputStream;

import standin.SdkApi;
import standin.StandInServer;

/**
 * The SDK server's client: its failure results, the wire codec, and the replies it fixes up.
 */
@RunWith(RobolectricTestRunner.class)
public class GetDataImplTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = TestApp.startServer();
        // Requests carry these values, and the identify and sub-account tests rely on test001.
        WancmsSDKAppService.gameid = "1001";
        WancmsSDKAppService.userinfo.username = "test001";
    }

    @After
    public void stop() {
        // Stopping the server frees its port for the next test.
        server.stop();
    }

    private GetDataImpl client() {
        // Every call goes to the same instance, so a pointAt call changes where all later requests
        // are sent.
        return GetDataImpl.getInstance(app);
    }

    private void assertFailureResults() {
        ResultCode code = client().getIdentifyCode("{\"b\":\"13800000009\",\"c\":\"4\"}");
        assertEquals(0, code.code);
        assertNull("the pages show their own text for no message", code.msg);
        assertNull(client().gettrumpet("{}").datas.getCode());
        assertEquals(0, client().getDeductionList().getCode());
        assertEquals(0, client().MyDeduction("1").getCode());
        assertEquals(0, client().getFanliText().getCode());
        assertNull(client().ChargeRecord("1"));
        assertNull(client().getUserInfo());
    }

    @Test
    public void serverDownGivesFailureResults() throws Exception {
        int port;
        // Binding port 0 gets a free port. Closing the socket leaves nothing listening there, so
        // connections are refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        TestApp.pointAt("http://localhost:" + port + "/");
        assertFailureResults();
    }

    @Test
    public void replyThatIsNotJsonGivesFailureResults() throws Exception {
        server.handle("/plain/wancms/", exchange -> StandInServer.reply(exchange, 200, "text/html", "<html>busy</html>"));
        server.handle("/zipped/wancms/", exchange -> {
            // A length of 0 makes HttpServer send the gzipped HTML in chunks with no declared
            // length.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = new GZIPOutputStream(exchange.getResponseBody())) {
                out.write("<html>busy</html>".getBytes(StandardCharsets.UTF_8));
            }
        });
        // The prefix sits before the client's "wancms/" paths, so its requests land on the
        // handlers above.
        TestApp.pointAt(server.url() + "plain/");
        assertFailureResults();
        TestApp.pointAt(server.url() + "zipped/");
        assertFailureResults();
    }

    @Test
    public void codecCarriesRequestAndReplyBothWays() throws Exception {
        // A successful send returns code 1 with the server's message, which shows the coded
        // request was read and the coded reply decoded.
        ResultCode sent = client().getIdentifyCode("{\"b\":\"13800000009\",\"z\":\"101\",\"c\":\"4\"}");
        assertEquals(1, sent.code);
        assertEquals("发送成功", sent.msg);
        assertNotNull("the stand-in read the request", SdkApi.codes.get("4:13800000009"));
        // Decoding null gives the empty string rather than throwing.
        assertEquals("", com.selrelor.tools.network.Encrypt.decode(null));

        // NetUtil logs the params of a coded request: with none it must still answer.
        String reply = HttpManager.getRequestResult(server.url() + "wancms/groupinfo", null, null, true);
        assertEquals("0", new JSONObject(reply).getString("a"));

        // A plain request's params reach the server whole, whatever their characters.
        server.handle("/echo", exchange -> StandInServer.reply(exchange, 200, "text/plain",
                StandInServer.form(StandInServer.body(exchange)).toString()));
        String plain = HttpManager.getRequestResult(server.url() + "echo",
                Collections.singletonMap("q", (Object) "a b&c=1"), null, false);
        // Had the value not been encoded, the & and = would split it into q=a b and c=1, and the
        // map would show two entries.
        assertEquals("{q=a b&c=1}\n", plain);
    }

    @Test
    public void identifyAndSubAccountsCarryWhatThePagesRead() throws Exception {
        // An id of only five digits is refused, with code 0 and no verification.
        ResultCode bad = client().identify("{\"i\":\"test001\",\"r\":\"张三\",\"id\":\"12345\"}");
        assertEquals(0, bad.code);
        assertFalse(bad.isRz);
        ResultCode ok = client().identify("{\"i\":\"test001\",\"r\":\"张三\",\"id\":\"110101199001011234\"}");
        assertEquals(1, ok.code);
        assertTrue(ok.isRz);
        // The valid id number yields a verified result with an age of at least 18.
        assertTrue(ok.age >= 18);

        ResultCode subs = client().gettrumpet("{\"z\":\"test001\",\"c\":\"1001\"}");
        assertEquals("1", subs.datas.getCode());
        // The first sub-account listed for test001 shares the account's uid.
        assertEquals(SdkApi.accounts.get("test001").uid, subs.mdatas.get(0).getUid());
        // Renaming returns the updated list, with the new nickname already on the first entry.
        ResultCode renamed = client().updateTrumpetName(subs.mdatas.get(0).getUsername(), "主号");
        assertEquals("主号", renamed.mdatas.get(0).getNickname());
    }
}
