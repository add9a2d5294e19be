/*
 * Builds a draggable EasyWindow pinned top-right of an Activity that shows the game's share image
 * and copies its share URL on a button tap. Both values are read from the static
 * WancmsSDKAppService.gameInfo. getInstance keeps the live window in a static field. The
 * constructor runs initWindow before initview because the views are found inside the window's
 * content view. showWindow and hideWindow act only when the window is not already in the requested
 * state.
 */
package com.selroza.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.CopyUtil;
import com.selroza.sdk.util.DimensionUtil;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.WindowTag;
import com.selroza.sdk.util.window.EasyWindow;
import com.selroza.sdk.util.window.draggable.MovingCustomDraggable;

/**
 * Floating window that shows the game's share image and copies the share link. One instance per
 * Activity at a time, created by getInstance.
 */
public class WindowShareGame implements View.OnClickListener{

    private Context mContext;
    private static WindowShareGame instance;
    private LinearLayout containerView;
    private Configuration mConfiguration;
    private int ori;
    private LayoutInflater inflater;
    private EasyWindow myEasyWindow;
    private ImageView iv_close,iv_code;
    private TextView tv_copy;

    WindowShareGame(Context mContext) {
        this.mContext = mContext;
        initWindow();
        initview();
    }

    /**
     * The window of the Activity given. Another Activity gets a new window, and the old one is
     * hidden, unless its Activity is destroyed and took the window along.
     */
    public static WindowShareGame getInstance(Context mContext){
        // Compares references, so any different Context object gets a fresh window, and the cast
        // below requires that Context to be an Activity.
        if (instance == null || instance.mContext != mContext) {
            if (instance != null && !((Activity) instance.mContext).isDestroyed()) {
                instance.hideWindow();
            }
            instance = new WindowShareGame(mContext);
        }
        return instance;
    }

    private void initWindow() {
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mConfiguration = mContext.getResources().getConfiguration(); //获取设置的配置信息
        ori = mConfiguration.orientation; //获取屏幕方向

        MovingCustomDraggable draggable = new MovingCustomDraggable();
        Rect rect = new Rect();
        // The draggable area is a 184 by 40 dp rectangle anchored at the content view's top-left
        // corner.
        rect.set(0,0, DimensionUtil.dip2px(mContext,184), DimensionUtil.dip2px(mContext,40));
        draggable.setDraggableArea(rect);

        // Same placement and drag setup as the gift window, but with its own layout and tag; a
        // click reaching this listener hides the window.
        myEasyWindow = EasyWindow.with((Activity) mContext)
                .setContentView(MResource.getIdByName(mContext, "layout", "window_share_game"))
                .setTag(WindowTag.WINDOW_SHARE_GAME.getTag())
                .setAnimStyle(MResource.getIdByName(mContext,"style","RightAnimStyle"))
                .setGravity(Gravity.TOP | Gravity.END)
                .setYOffset(DimensionUtil.dip2px(mContext,100))
                .setXOffset(DimensionUtil.dip2px(mContext,20))
                .setDraggable(draggable)

                .setOnClickListener((easyWindow, view) -> hideWindow());

        // The root of window_share_game must be a LinearLayout, or this cast throws.
        containerView = (LinearLayout) myEasyWindow.getContentView();

    }

    private void initview(){
        iv_close = containerView.findViewById(MResource.getIdByName(mContext,"id","iv_close"));
        iv_code = containerView.findViewById(MResource.getIdByName(mContext, "id", "iv_code"));
        tv_copy = containerView.findViewById(MResource.getIdByName(mContext, "id", "tv_copy"));
        // The image is loaded once, at construction; if shareGameImage changes later, the window
        // shows it only after a new instance is built. An empty or null value leaves iv_code as
        // the layout defines it.
        if (!TextUtils.isEmpty(WancmsSDKAppService.gameInfo.shareGameImage)){
            AppUtil.loadImage(WancmsSDKAppService.gameInfo.shareGameImage, iv_code,0);
        }
        tv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the image, the URL is read at tap time, so it reflects the current
                // gameInfo. An empty URL copies nothing.
                if (!TextUtils.isEmpty(WancmsSDKAppService.gameInfo.shareGameUrl)){
                    CopyUtil.copy(mContext,WancmsSDKAppService.gameInfo.shareGameUrl);
                }
            }
        });
    }

    public void showWindow(){
        if (myEasyWindow != null && !myEasyWindow.isShowing()){
            myEasyWindow.show();
        }
    }

    public void hideWindow() {
        if (myEasyWindow != null && myEasyWindow.isShowing()){
            myEasyWindow.cancel();
        }
    }

    @Override
    public void onClick(View v) {

    }
}
