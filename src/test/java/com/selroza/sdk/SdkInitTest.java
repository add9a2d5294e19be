/*
 * Checks that one start of the game fills WancmsSDKAppService's static ids from the manifest, and
 * its gameInfo and gmInfo switches from the server's init reply. The statics are cleared first,
 * because Robolectric keeps statics between tests and a value left by another test would otherwise
 * pass the checks.
 */
package com.selroza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvarex.TestApp;
import com.selroza.sdk.domain.GMInfo;
import com.selroza.sdk.domain.GameInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The UI SDK's init, as the game starts it from the launcher (WsdkManger.init).
 */
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {

    @Test
    public void initFillsIdsFromTheManifestAndSwitchesFromTheInitReply() throws Exception {
        WancmsSDKAppService.gameid = WancmsSDKAppService.appid = WancmsSDKAppService.agentid = null;
        WancmsSDKAppService.gameInfo = new GameInfo();
        WancmsSDKAppService.gmInfo = new GMInfo();
        TestApp.Game game = TestApp.startGame();
        assertEquals("1001", WancmsSDKAppService.gameid);
        assertEquals("101", WancmsSDKAppService.appid);
        assertEquals("default", WancmsSDKAppService.agentid);
        assertEquals("android", WancmsSDKAppService.dm.device);

        // The switches may not be set yet when startGame returns, so the test waits for one of
        // them before reading the rest.
        TestApp.await(() -> WancmsSDKAppService.gameInfo.toolboxRecordEnabled);
        GameInfo info = WancmsSDKAppService.gameInfo;
        assertTrue(info.cancellation_show && info.haveGift && info.toolboxSpeedEnabled);
        assertFalse(info.is_hw);
        assertTrue(WancmsSDKAppService.gmInfo.isShowFloat);
        // The test stops its own server because nothing else stops the one that startGame started.
        game.server.stop();
    }
}
