/*
 * Hosts one WebView, created and configured in onCreate and loaded with the "url" extra. Its
 * WebViewClient decides each navigation: whether to load it in place or hand it to another app.
 * Back walks the page history before closing the activity, and onDestroy releases the WebView. The
 * activity never calls setResult, so its return carries no outcome.
 */
package com.selroza.sdk.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The H5 pay page (Alipay or WeChat) of the extra "url" in a WebView. http(s) pages stay inside;
 * other schemes (alipays:, weixin: ...) go to the app that handles them, when one is installed.
 * The page decides nothing: whoever started it asks the server for the order afterwards.
 */
public class AlipayH5WebActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        // Script and DOM storage are on for the pay page, and mixed content is never allowed, so
        // an https page loads no plain-http resources.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // false lets the WebView load the link itself.
                    return false;
                }
                try {
                    // The pay page stays underneath while the other app handles the link.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Log.e("AlipayH5WebActivity", "no app for " + url);
                }
                // true in both cases, so the WebView never tries to load an unknown scheme itself,
                // even when no app took it.
                return true;
            }
        });
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        // Without a url extra the page stays blank until the user leaves.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through pages loaded inside the WebView and only then closes the
        // activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is released before the activity's own teardown.
        webView.destroy();
        super.onDestroy();
    }
}
