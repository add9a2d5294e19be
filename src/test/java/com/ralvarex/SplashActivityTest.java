/*
 * Robolectric tests of the launcher's consent flow. Each launch builds SplashActivity through
 * setup(), then the test acts on the dialog that ShadowDialog recorded last and reads, from the
 * activity's shadow, which activity it started. Whether consent lasts to the next launch is
 * checked by resetting ShadowDialog and launching again in the same test, so a null latest dialog
 * means that launch showed none. The agreement pages are built with an Intent that may carry a
 * "url" extra, and the test reads the address their WebView loaded last.
 */
package com.ralvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.almevio.wsdk.R;
import com.ralvarex.game.PrivacyActivity;
import com.ralvarex.game.ProtocolActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * setup() runs create, start and resume, so by the time this returns the splash has already
     * shown its dialog or started the next activity.
     */
    private SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void agreeStoresConsentAndNextLaunchSkipsTheDialog() {
        SplashActivity splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_enter).performClick();
        assertEquals(AppActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Without this reset, getLatestDialog would still return the first launch's dialog, and
        // the null check below could never pass.
        ShadowDialog.reset();
        SplashActivity again = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(AppActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void declineClosesAndNextLaunchAsksAgain() {
        SplashActivity splash = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(splash.isFinishing());
        // Declining starts nothing, so the shadow's queue of started intents is empty and returns
        // null.
        assertNull(shadowOf(splash).getNextStartedActivity());

        ShadowDialog.reset();
        launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eachLinkInTheTipsOpensItsPage() {
        SplashActivity splash = launch();
        TextView tips = ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_tips);
        Spanned text = (Spanned) tips.getText();
        String[] names = {splash.getString(R.string.user_protocol), splash.getString(R.string.privacy_protocol)};
        Class<?>[] pages = {ProtocolActivity.class, PrivacyActivity.class};
        for (int i = 0; i < 2; i++) {
            // Each link is found at the first place its name occurs in the shown text, and the
            // span over that first character is taken as that name's link.
            int start = text.toString().indexOf(names[i]);
            ClickableSpan[] spans = text.getSpans(start, start + 1, ClickableSpan.class);
            assertEquals(1, spans.length);
            // onClick on the span is what a tap on the link does, and its started intent is read
            // before the next loop round queues another.
            spans[0].onClick(tips);
            assertEquals(pages[i].getName(),
                    shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void agreementPageLoadsTheGivenUrlOrItsFixedPage() {
        assertEquals("http://game.example/user.html", loadedUrl(ProtocolActivity.class, null));
        assertEquals("http://game.example/privacy.html", loadedUrl(PrivacyActivity.class, null));
        assertEquals("http://localhost/p.html", loadedUrl(PrivacyActivity.class, "http://localhost/p.html"));
    }

    /**
     * Without the extra, the page chooses its own address. The page's WebView is expected as the
     * first child of web_view_container.
     */
    private String loadedUrl(Class<? extends android.app.Activity> page, String url) {
        Intent intent = new Intent();
        if (url != null) intent.putExtra("url", url);
        android.app.Activity activity = Robolectric.buildActivity(page, intent).setup().get();
        FrameLayout container = activity.findViewById(R.id.web_view_container);
        return shadowOf((WebView) container.getChildAt(0)).getLastLoadedUrl();
    }
}
