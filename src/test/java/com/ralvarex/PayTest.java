/*
 * Each test logs player1 in and opens the WindowCharge cashier, either from the game's pay control
 * or from an order built on AppActivity.ORDER. It then pays or closes the cashier and reads the
 * game's onPayResult entries from game.results(). Balances are read and set directly on
 * SdkApi.accounts, and the orders the channel got are in ChannelApi.ORDERS. The cashier counts as
 * ready only once its pay button is enabled, and result(n) waits for the n-th result, so no check
 * runs ahead of the asynchronous answers.
 */
package com.ralvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvarex.game.SDKWrapper;
import com.selroza.sdk.ui.AlipayH5WebActivity;
import com.selroza.sdk.ui.WindowCharge;
import com.selroza.sdk.util.GetDataImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import standin.ChannelApi;
import standin.SdkApi;

/** The game's pay call through the channel SDK to the SDK's cashier and back, logged in. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private static TestApp.Game loggedIn() throws Exception {
        TestApp.Game game = TestApp.startGame();
        TestApp.login(game, "player1", "123456");
        return game;
    }

    /** Opens the cashier from the game's pay control (or the order given) once it has its data. */
    private static WindowCharge cashier(TestApp.Game game, String order) throws Exception {
        // A null order uses the game's 支付 control; otherwise the given order JSON goes to
        // SDKWrapper.pay.
        if (order == null) {
            game.click("支付");
        } else {
            SDKWrapper.getInstance().pay(order);
        }
        // Waits for a showing WindowCharge whose btn_pay is enabled, which marks that the cashier
        // has its data.
        TestApp.await(() -> ShadowDialog.getLatestDialog() instanceof WindowCharge
                && ShadowDialog.getLatestDialog().isShowing() && TestApp.view(ShadowDialog.getLatestDialog(), "btn_pay").isEnabled());
        return (WindowCharge) ShadowDialog.getLatestDialog();
    }

    private static String text(WindowCharge cashier, String id) {
        return ((TextView) TestApp.view(cashier, id)).getText().toString();
    }

    /** The game's n-th pay result, once it has come. */
    private static String result(TestApp.Game game, int n) throws Exception {
        // split with −1 keeps trailing empty pieces, so n results give n + 1 pieces even when the
        // last result ends the text; a length above n means at least n results have come.
        TestApp.await(() -> game.results().split("onPayResult", -1).length > n);
        String[] parts = game.results().split("onPayResult: ");
        // The status is the piece after the n-th "onPayResult: ", up to its first comma, for
        // example "success".
        return parts[n].split(",")[0];
    }

    @Test
    public void coinsPayWhenTheBalanceCoversThePriceElseFail() throws Exception {
        TestApp.Game game = loggedIn();
        WindowCharge cashier = cashier(game, null);
        // The order's amount 600 shows as ￥6.00.
        assertEquals("￥6.00", text(cashier, "tv_price"));
        TestApp.view(cashier, "btn_pay").performClick();
        assertEquals("success", result(game, 1));
        // The coupon test's numbers show ten coins per yuan, so ￥6.00 takes 60 coins, and the 40
        // left cannot cover a second 60.
        assertEquals(40, SdkApi.accounts.get("player1").ptb, 0.001);

        cashier = cashier(game, null);
        TestApp.view(cashier, "btn_pay").performClick();
        assertEquals("fail", result(game, 2));
        assertTrue(ShadowToast.showedToast("平台币余额不足"));
        // The failed attempt leaves the balance at 40, so nothing was taken.
        assertEquals(40, SdkApi.accounts.get("player1").ptb, 0.001);
    }

    @Test
    public void aCouponLowersThePrice() throws Exception {
        TestApp.Game game = loggedIn();
        // A voucher is obtained first (code 1 expected), so the cashier has one to offer.
        assertEquals(1, GetDataImpl.getInstance(game.activity).getVoucher("player1", "1", "").code);
        // 300 coins, enough for the ￥30.00 order.
        SdkApi.accounts.get("player1").ptb = 300;
        // The amount 600 is replaced by 3000, which shows as ￥30.00.
        WindowCharge cashier = cashier(game, String.format(AppActivity.ORDER, "cp30").replace("\"600\"", "\"3000\""));
        assertEquals("￥30.00", text(cashier, "tv_real_price"));
        ExpandableListView coupons = (ExpandableListView) TestApp.view(cashier, "deduction_list");
        // The first click expands group 0, and the second picks flat position 1, its first entry.
        coupons.performItemClick(null, 0, 0);
        coupons.performItemClick(null, 1, 0);
        // The coupon takes ￥5.00 off.
        assertEquals("￥25.00", text(cashier, "tv_real_price"));
        TestApp.view(cashier, "btn_pay").performClick();
        assertEquals("success", result(game, 1));
        // 300 less 250 coins, ten for each of the ￥25.00 paid.
        assertEquals(50, SdkApi.accounts.get("player1").ptb, 0.001);
    }

    @Test
    public void alipayPageLeftUnpaidFailsAndAnOrderPaidByTheTestSucceeds() throws Exception {
        TestApp.Game game = loggedIn();
        // Round 1 leaves the page unpaid, and round 2 marks the order paid on the server.
        for (int n = 1; n <= 2; n++) {
            WindowCharge cashier = cashier(game, null);
            ((ListView) TestApp.view(cashier, "channel_list")).performItemClick(null, 2, 2);
            TestApp.view(cashier, "btn_pay").performClick();
            ShadowActivity shadow = shadowOf(game.activity);
            // The cashier starts the page for a result with REQUEST_PAY_PAGE, and the test waits
            // for that start.
            TestApp.await(() -> shadow.peekNextStartedActivityForResult() != null
                    && shadow.peekNextStartedActivityForResult().requestCode == WindowCharge.REQUEST_PAY_PAGE);
            Intent intent = shadow.getNextStartedActivityForResult().intent;
            assertEquals(AlipayH5WebActivity.class.getName(), intent.getComponent().getClassName());
            String url = intent.getStringExtra("url");
            // Robolectric only records the start, so the page is built by hand from that intent.
            Activity page = Robolectric.buildActivity(AlipayH5WebActivity.class, intent).setup().get();
            WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
            if (n == 1) {
                WebViewClient client = shadowOf(web).getWebViewClient();
                // False keeps the page's own url in the WebView; true means the alipays: link was
                // taken out and started as an activity, which the next line checks.
                assertFalse(client.shouldOverrideUrlLoading(web, url));
                assertTrue(client.shouldOverrideUrlLoading(web, "alipays://platformapi/startapp?id=1"));
                assertEquals("alipays", shadowOf(page).getNextStartedActivity().getData().getScheme());
            } else {
                // Marks the order paid on the server, with the orderid read from the page URL's
                // query.
                new URL(game.server.url() + "standin/paid?orderid=" + Uri.parse(url).getQueryParameter("orderid"))
                        .openStream().close();
            }
            page.finish();
            // Both rounds come back as RESULT_CANCELED, so the result follows the order's state on
            // the server and not the activity result.
            shadow.receiveResult(intent, Activity.RESULT_CANCELED, null);
            assertEquals(n == 1 ? "fail" : "success", result(game, n));
        }
    }

    @Test
    public void closingTheCashierCancels() throws Exception {
        TestApp.Game game = loggedIn();
        WindowCharge cashier = cashier(game, null);
        // The close button reports cancel, not fail.
        TestApp.view(cashier, "close").performClick();
        assertFalse(cashier.isShowing());
        assertEquals("cancel", result(game, 1));
    }

    @Test
    public void aPayCallMissingAKeySendsNothing() throws Exception {
        TestApp.Game game = loggedIn();
        // An order without roleId. Once a normal cashier is open, ORDERS holding exactly 1 means
        // the keyless order never reached the channel.
        SDKWrapper.getInstance().pay(String.format(AppActivity.ORDER, "cp1").replace("\"roleId\":\"r1\",", ""));
        cashier(game, null);
        assertEquals(1, ChannelApi.ORDERS.size());
        // The normal order is open but unpaid, so no pay result has come yet, not even one for the
        // keyless call.
        assertFalse(game.results().contains("onPayResult"));
    }
}
