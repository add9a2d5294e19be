/*
 * Calls CocosJsBridge and EgretBridge the way the engine script would, and checks what the patch
 * gives back for text, font and images. Each game start goes through TestApp. startIn sets the
 * auto translation language between two starts, so the game it returns started with the language
 * already chosen. The tests read the patch copy under the files directory (gt_translation/1001)
 * and the capture list under the cache directory directly.
 */
package com.gt.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.gt.translate.inject.CocosJsBridge;
import com.gt.translate.inject.EgretBridge;
import com.ralvarex.AppActivity;
import com.ralvarex.TestApp;
import com.selroza.sdk.translate.MitaNorBridge;

import mitanor.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import standin.StandInServer;
import standin.TranslateApi;

/** The test acts as the game engine: it calls the bridges' statics as the engine's script does. */
@RunWith(RobolectricTestRunner.class)
public class GameTranslationSdkTest {

    /**
     * Returns a fresh start's activity; a language chosen earlier carries over, as the plain
     * start() calls in the version test rely on.
     */
    private static AppActivity start() throws Exception {
        return TestApp.startGame().activity;
    }

    /** The game as it runs after the player chose the auto translation language. */
    private static AppActivity startIn(String language) throws Exception {
        start();
        MitaNorBridge.setAutoTranslateTargetLanguage(language);
        return start();
    }

    @Test
    public void withoutTargetLanguageTextFontAndImagesStayAsTheGameHasThem() throws Exception {
        // With no language chosen, text and font names come back unchanged, patch paths come back
        // empty and capture is off.
        start();
        assertEquals("开始游戏", CocosJsBridge.translateText("开始游戏"));
        assertEquals("开始游戏", EgretBridge.translateText("开始游戏"));
        assertEquals("", CocosJsBridge.fontPatchPath());
        assertEquals("Arial", EgretBridge.fontName("Arial"));
        assertEquals("", CocosJsBridge.resolveImagePatch("res/ui/btn_start.png"));
        assertFalse(CocosJsBridge.isImageCaptureEnabled());
    }

    @Test
    public void patchTranslatesExactNormalisedAndTemplateTextAndLeavesIgnoredText() throws Exception {
        startIn("en");
        // One line per matching kind: exact, after normalisation (full-width letters and a line
        // break), templates carrying the number over, text left as it is, text without an entry,
        // and null passing through as null.
        assertEquals("Start Game", CocosJsBridge.translateText("开始游戏"));
        assertEquals("VIP Level", EgretBridge.translateText("ＶＩＰ\n等级"));
        assertEquals("Got 金币 x5", CocosJsBridge.translateText("获得5个金币"));
        assertEquals("Stage 12", EgretBridge.translateText("第12关"));
        assertEquals("玩家昵称", CocosJsBridge.translateText("玩家昵称"));
        assertEquals("S3服", CocosJsBridge.translateText("S3服"));
        assertEquals("没有译文", EgretBridge.translateText("没有译文"));
        assertNull(CocosJsBridge.translateText(null));
    }

    @Test
    public void patchGivesItsFontAndImagesAsFiles() throws Exception {
        // Built before the start so it can be compared with the bridge's path; the font sits at
        // gt_translation/1001/<language>.ttf.
        File font = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gt_translation/1001/en.ttf");
        startIn("en");
        assertEquals(font.getPath(), CocosJsBridge.fontPatchPath());
        assertTrue(font.length() > 0);
        assertEquals("gt_patch_en", CocosJsBridge.fontPatchFamily());
        // Egret gets the font's path in place of the font name it asked for.
        assertEquals(font.getPath(), EgretBridge.fontName("Arial"));

        File image = new File(CocosJsBridge.resolveImagePatch("res/ui/btn_start.png"));
        assertTrue(image.isFile());
        // An asset without a patch image gives an empty path.
        assertEquals("", CocosJsBridge.resolveImagePatch("res/ui/other.png"));
        assertTrue(CocosJsBridge.isImageCaptureEnabled());
    }

    @Test
    public void captureRecordsEachLoadedAssetOnceAfterARestartWithTheServersPolicyOn() throws Exception {
        Context app = start();
        File list = new File(app.getCacheDir(), "gt_translation/image_capture/assets.txt");
        // Before the server's policy is on, a report writes no list at all.
        CocosJsBridge.reportImageAsset("res/ui/a.png", 64, 32);
        assertFalse(list.exists());

        StandInServer server = TestApp.startServer();
        // Puts 1001 in the server's image policy; the await then waits until the start stores both
        // flags in gt_image_patch_policy.
        TranslateApi.IMAGE_POLICY.add("1001");
        TestApp.startGame(server);
        SharedPreferences policy = app.getSharedPreferences("gt_image_patch_policy", Context.MODE_PRIVATE);
        TestApp.await(() -> policy.getBoolean("early_capture_enabled", false) && policy.getBoolean("early_hook_allowed", false));
        // The flags are stored, but capture only starts at the next start, so the list is still
        // absent.
        assertFalse(list.exists());
        TestApp.startGame(server);  // the restarted game
        assertTrue(CocosJsBridge.isImageCaptureEnabled());
        CocosJsBridge.reportImageAsset("res/ui/a.png", 64, 32);
        CocosJsBridge.reportImageAsset("res/ui/btn_start.png", 160, 60);
        // One line per asset, with path, width and height separated by tabs; a.png appears once
        // although it was reported twice.
        assertEquals("res/ui/btn_start.png\t160\t60\nres/ui/a.png\t64\t32\n", FileUtil.readString(new FileInputStream(list)));
    }

    @Test
    public void patchLoaderTakesTheNewerCopyAndReadsBothLayouts() throws Exception {
        // A copy in the files directory competes with the bundled asset, which is version 1.
        File copy = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gt_translation/1001/en.json");
        copy.getParentFile().mkdirs();
        // the asset (entries layout) is version 1; a flat copy in the files folder
        Files.writeString(copy.toPath(), "{\"version\":2,\"开始游戏\":\"Play\"}");
        startIn("en");
        // Version 2 beats the asset. The flat layout maps text straight to its translation, and
        // the asset's template is gone with it, so the two are not merged.
        assertEquals("Play", CocosJsBridge.translateText("开始游戏"));
        assertEquals("获得5个金币", CocosJsBridge.translateText("获得5个金币"));

        Files.writeString(copy.toPath(), "{\"version\":1,\"开始游戏\":\"Play\"}");
        start();
        // Version 1 equals the asset's, and the copy still wins, so ties go to the copy.
        assertEquals("Play", CocosJsBridge.translateText("开始游戏"));

        Files.writeString(copy.toPath(), "{\"version\":0,\"开始游戏\":\"Play\"}");
        start();
        // Version 0 is older, so the asset's Start Game returns.
        assertEquals("Start Game", CocosJsBridge.translateText("开始游戏"));
    }
}
