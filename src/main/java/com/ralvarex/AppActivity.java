/*
 * Builds the whole screen in code: a full-size SurfaceView under rows of buttons for the
 * SDKWrapper calls, then a label, an image and a results log. The result listener is installed
 * before sdk.init, and when onInitResult arrives it runs drawScene, which passes the label and
 * image through CocosJsBridge. Every lifecycle callback is forwarded to the SDKWrapper singleton
 * after the super call. Activity results go to super only when the wrapper does not claim them.
 */
package com.ralvarex;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gt.translate.inject.CocosJsBridge;
import com.ralvarex.game.QuestionnaireActivity;
import com.ralvarex.game.SDKWrapper;

/**
 * Stand-in for the game engine's activity: the engine is not rebuilt. It shows a plain game view
 * (a SurfaceView, as an engine renders into one) with plain controls that make the SDK calls a
 * game's script makes, and shows the results that the SDK reports to the script. After SDK init
 * it does the engine's part in the translation: one game label and one game image of its scene
 * pass through the Cocos bridge (CocosJsBridge) as the engine's script passes its text and assets.
 */
public class AppActivity extends Activity {

    /** The sample order and role of the controls; %s is the order id, %d the role event type. */
    static final String ORDER = "{\"productId\":\"p60\",\"orderId\":\"%s\",\"productName\":\"60钻石\","
            + "\"productDesc\":\"60钻石礼包\",\"productPrice\":\"600\",\"roleId\":\"r1\",\"roleName\":\"勇者\","
            + "\"serverId\":\"s1\",\"serverName\":\"一区\"}";
    /**
     * The role event has two format slots: type, then level as a quoted number.
     * String.format(ROLE, 3, 30) gives "type":3 and "roleLevel":"30".
     */
    static final String ROLE = "{\"type\":%d,\"serverId\":\"s1\",\"serverName\":\"一区\",\"roleId\":\"r1\","
            + "\"roleUid\":\"u1\",\"roleName\":\"勇者\",\"roleLevel\":\"%d\",\"roleVip\":\"2\",\"rolePartyId\":\"g1\","
            + "\"rolePartyName\":\"龙之队\",\"rolePower\":\"12000\",\"balance\":\"300\",\"roleCreateTime\":\"1700000000\"}";

    /** The game's questionnaire page, which the game opens in QuestionnaireActivity. */
    static final String QUESTIONNAIRE = "https://portal.example/questionnaire.html";

    /** The scene's text and image asset (its own art: a plain 160×60 block), as the engine loads them. */
    static final String LABEL = "开始游戏";
    /**
     * The asset key passed to the bridge. Its 160×60 size matches the image view's layout below.
     */
    static final String IMAGE = "res/ui/btn_start.png";

    protected FrameLayout gameLayout;
    public TextView label;
    public ImageView image;
    /** The results that the SDK has reported, one a line. */
    protected TextView results;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameLayout = new FrameLayout(this);
        gameLayout.setBackgroundColor(Color.rgb(30, 60, 40));
        // Added first, so the SurfaceView sits under the controls; a FrameLayout draws later
        // children on top.
        gameLayout.addView(new SurfaceView(this), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        final SDKWrapper sdk = SDKWrapper.getInstance();
        LinearLayout controls = new LinearLayout(this);
        controls.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = row(controls);
        button(row, "登录", v -> sdk.login());
        // Each tap makes a new CP order id: "cp" followed by the current millisecond count.
        button(row, "支付", v -> sdk.pay(String.format(ORDER, "cp" + System.currentTimeMillis())));
        button(row, "注销", v -> sdk.logout());
        button(row, "退出", v -> sdk.exit());
        row = row(controls);
        // Five buttons for role event types 1 to 5, each with level 10 × type: 角色1 sends level
        // "10" and 角色5 sends level "50".
        for (int type = 1; type <= 5; type++) {
            // A final copy of the loop variable, which the lambda needs.
            final int t = type;
            button(row, "角色" + t, v -> sdk.submitRoleData(String.format(ROLE, t, 10 * t)));
        }
        row = row(controls);
        // Both agreement calls send an empty url and differ only in type, 1 or 2.
        button(row, "用户协议", v -> sdk.agreement("{\"type\":1,\"url\":\"\"}"));
        button(row, "隐私政策", v -> sdk.agreement("{\"type\":2,\"url\":\"\"}"));
        // The page address goes to QuestionnaireActivity in the "url" extra.
        button(row, "问卷", v -> startActivity(
                new Intent(this, QuestionnaireActivity.class).putExtra("url", QUESTIONNAIRE)));
        row = row(controls);
        label = new TextView(this);
        label.setTextColor(Color.WHITE);
        label.setText(LABEL);
        row.addView(label);
        image = new ImageView(this);
        image.setImageDrawable(new ColorDrawable(Color.rgb(200, 150, 40)));
        // The LayoutParams sizes are pixels, matching the 160×60 that drawScene reports for the
        // asset.
        row.addView(image, new LinearLayout.LayoutParams(160, 60));
        results = new TextView(this);
        results.setTextColor(Color.WHITE);
        results.setPadding(16, 16, 16, 16);
        controls.addView(results);
        gameLayout.addView(controls);
        setContentView(gameLayout);

        // Set before init, so every result init reports, onInitResult included, reaches the log.
        sdk.setResultListener((call, args) -> {
            // Each call becomes one line, its name then its arguments joined with ", ".
            results.append(call + ": " + TextUtils.join(", ", args) + "\n");
            // The scene goes through the bridge only after init has reported, once translation has
            // had its chance to attach patches.
            if (call.equals("onInitResult")) {
                drawScene();
            }
        });
        sdk.init(this);
    }

    /** The scene's text in the patch's language and font, and the patch's image in place of the game's. */
    private void drawScene() {
        label.setText(CocosJsBridge.translateText(LABEL));
        // An empty path means there is no font patch, and the default typeface stays.
        String font = CocosJsBridge.fontPatchPath();
        if (!font.isEmpty()) {
            label.setTypeface(Typeface.createFromFile(font));
        }
        // The asset and its size are reported before the patch lookup, the same order in which the
        // engine meets an asset.
        CocosJsBridge.reportImageAsset(IMAGE, 160, 60);
        String patched = CocosJsBridge.resolveImagePatch(IMAGE);
        // An empty path means there is no image patch, and the plain colour block stays.
        if (!patched.isEmpty()) {
            image.setImageBitmap(BitmapFactory.decodeFile(patched));
        }
    }

    private LinearLayout row(LinearLayout controls) {
        LinearLayout row = new LinearLayout(this);
        controls.addView(row);
        return row;
    }

    private void button(LinearLayout row, String text, View.OnClickListener onClick) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(onClick);
        // Both minimum widths are cleared so that the zero-width, weight-1 buttons share a row
        // evenly, even five at once.
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKWrapper.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKWrapper.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The wrapper returns true when it handled the result; only otherwise does the activity's
        // own handling run.
        if (!SDKWrapper.getInstance().onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKWrapper.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SDKWrapper.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKWrapper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
