/*
 * Shows a page chosen by the caller full screen, reusing the privacy layout. initView adds a
 * WebView that fills the container and loads the "url" extra. onDestroy removes the WebView from
 * the container and destroys it.
 */
package com.ralvarex.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.almevio.wsdk.R;

public class QuestionnaireActivity extends Activity {

    private WebView web_view;
    private FrameLayout web_view_container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy);

        initView();
    }

    private void initView() {
        web_view_container = findViewById(R.id.web_view_container);

        web_view = new WebView(getApplicationContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        web_view.setLayoutParams(layoutParams);
        // A plain WebViewClient keeps followed links inside this WebView rather than opening
        // another app.
        web_view.setWebViewClient(new WebViewClient());
        web_view_container.addView(web_view);

        String url = getIntent().getStringExtra("url");
        // Unlike the privacy and agreement screens there is no fallback address, so whoever starts
        // this activity must put the url extra.
        web_view.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        web_view_container.removeAllViews();
        web_view.destroy();


    }
}
