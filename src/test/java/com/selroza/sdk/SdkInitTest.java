package com.selroza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvarex.TestApp;
import com.selroza.sdk.util.GetDataImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SdkApi;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {

    @Test
    public void initFillsIdsFromManifestAndSwitchesFromReply() throws Exception {
        StandInServer server = TestApp.startServer();
        SdkApi.games.get("1001").switches.put("toolboxSpeedEnabled", false);
        assertTrue(GetDataImpl.getInstance(RuntimeEnvironment.getApplication()).init());
        assertEquals("1001", WancmsSDKAppService.gameid);
        assertEquals("101", WancmsSDKAppService.appid);
        assertEquals("default", WancmsSDKAppService.agentid);
        assertEquals("android", WancmsSDKAppService.dm.device);
        assertFalse(WancmsSDKAppService.gameInfo.toolboxSpeedEnabled);
        assertTrue(WancmsSDKAppService.gameInfo.toolboxRecordEnabled);
        assertTrue(WancmsSDKAppService.gmInfo.isShowFloat);
        server.stop();
    }
}
