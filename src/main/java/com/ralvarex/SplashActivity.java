/*
 * On launch the activity pins the font scale to 1, shows the splash layout and reads a stored
 * consent flag through SPUtil, with false as the default. Without consent it shows a dialog whose
 * tips text has two blue, tappable protocol names that open ProtocolActivity and PrivacyActivity
 * on their default pages. Enter stores true and continues, while Exit stores false and closes this
 * screen. When consent is already stored the dialog is skipped. Every route onward goes through
 * startAppActivity, which launches AppActivity and finishes this activity.
 */
package com.ralvarex;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralvarex.game.PrivacyActivity;
import com.ralvarex.game.ProtocolActivity;
import com.ralvarex.game.util.SPUtil;
import com.almevio.wsdk.R;

public class SplashActivity extends Activity {

    /**
     * Delay in milliseconds that showSplash waits before continuing; 0 makes it continue at once.
     */
    private static int SPLASH_DURATION = 2000; //2秒

    /**
     * Preference key of the consent flag. Enter writes true and Exit writes false, so a refusal
     * brings the dialog back on the next launch.
     */
    private final String SP_PRIVACY = "sp_privacy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置字体不随系统设置变化
        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = 1;
        // Applied before setContentView so the splash layout inflates with the pinned scale.
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        setContentView(R.layout.activity_splash);

        check();
    }

    private void check( ) {
        // The stored value is unboxed after the cast. On a first launch nothing is stored, so the
        // false default applies and the dialog is shown.
        if( !(Boolean)SPUtil.get( this , SP_PRIVACY, false ) ) {
            showPrivacy();
        }
        else {
            startAppActivity();
        }
    }

    private void showSplash( ) {
        if( SPLASH_DURATION == 0 ) {
            startAppActivity();
        }
        else {
            setContentView(R.layout.activity_splash);

            // new Handler() binds to the looper of the thread running this code, the main thread
            // here, so startAppActivity runs on the UI thread after the delay (2000 ms with the
            // current value).
            new Handler().postDelayed(() -> startAppActivity(), SPLASH_DURATION);
        }
    }

    private void showPrivacy( ) {
        // The tips text and both buttons are looked up by id in the dialog's own view tree, not in
        // the activity layout.
        final SplashDialog dialog = new SplashDialog(this);

        TextView tvPrivacyTips = dialog.findViewById(R.id.tv_privacy_tips);
        TextView btnEnter = dialog.findViewById(R.id.btn_enter);
        TextView btnExit = dialog.findViewById(R.id.btn_exit);

        dialog.show();

        String tipsString = getResources().getString(R.string.privacy_tips);
        String userProtocol = getResources().getString(R.string.user_protocol);
        String privacyProtocol = getResources().getString(R.string.privacy_protocol);

        // Both names must occur inside the tips text, because indexOf gives -1 for a missing one
        // and setSpan then throws. For example, if the user name starts at index 10 and is 6
        // characters long, its color span and click span cover 10 to 16.
        int userProtocolStart = tipsString.indexOf(userProtocol);
        int privacyProtocolStart = tipsString.indexOf(privacyProtocol);

        SpannableString spannableString = new SpannableString(tipsString);

        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)),
                userProtocolStart, userProtocolStart + userProtocol.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)),
                privacyProtocolStart, privacyProtocolStart + privacyProtocol.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // Started without a url extra, so ProtocolActivity loads its own fallback page; the
        // privacy span below does the same for PrivacyActivity.
        spannableString.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(View widget) {
                                        Intent intent = new Intent(SplashActivity.this, ProtocolActivity.class);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        // Drops the default link underline so the blue color alone
                                        // marks the link.
                                        ds.setUnderlineText(false);
                                    }
                                },
                userProtocolStart, userProtocolStart + userProtocol.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(View widget) {
                                        Intent intent = new Intent(SplashActivity.this, PrivacyActivity.class);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        ds.setUnderlineText(false);
                                    }
                                },
                privacyProtocolStart, privacyProtocolStart + privacyProtocol.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        tvPrivacyTips.setHighlightColor(0); //这个方法可以去掉点击是高亮效果
        // Without LinkMovementMethod the TextView does not route taps to the ClickableSpans.
        tvPrivacyTips.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivacyTips.setText(spannableString);

        //获取屏幕宽度和高度
        DisplayMetrics metrics = new DisplayMetrics();
        // The width becomes 70% of the screen, so a 1080 px wide screen gives 756 px. The negative
        // y moves the dialog up by 26 dp rounded to pixels: at density 3, -(int)78.5 gives -78.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        //设置对话框的宽高
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        //设置宽度为屏幕的70%
        layoutParams.width = (int) (metrics.widthPixels * 0.7);
        //设置对话框显示的位置

        layoutParams.y = -(int)(26 * getResources().getDisplayMetrics().density + 0.5f);

        // Writing the attributes back is what applies the new width and offset to the dialog
        // window.
        dialog.getWindow().setAttributes(layoutParams);

        btnExit.setOnClickListener( view ->{
            dialog.dismiss();
            // Exit still records false before finishing, so the consent check fails again next
            // time.
            SPUtil.put( SplashActivity.this, SP_PRIVACY, false);
            finish();
        });

        btnEnter.setOnClickListener( view -> {
            dialog.dismiss();
            SPUtil.put( SplashActivity.this, SP_PRIVACY, true);
            // Enter saves consent before leaving, so later launches go straight to AppActivity.
            startAppActivity();
        });
    }

    /**
     * Start game activity
     */
    private void startAppActivity() {
        // finish() removes the splash from the back stack, so Back in AppActivity does not return
        // here.
        Intent intent = new Intent(SplashActivity.this, AppActivity.class);
        startActivity(intent);
        finish();
    }

}
