package com.ralvarex;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * Stand-in for the game engine's activity: the engine is not rebuilt. It shows a plain game view
 * (a SurfaceView, as an engine renders into one).
 */
public class AppActivity extends Activity {

    protected FrameLayout gameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameLayout = new FrameLayout(this);
        gameLayout.addView(new SurfaceView(this), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(gameLayout);
    }
}
