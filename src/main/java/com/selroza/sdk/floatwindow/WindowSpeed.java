/*
 * Shows a small draggable bar at the top-left of an Activity with start and stop buttons for speed
 * mode. Only one of the two buttons is visible at a time, chosen by the shared flag
 * WancmsSDKAppService.gmInfo.isSpeed. Each button calls AiquToolboxBridge, and on success flips
 * the flag, redraws the bar and asks ViewJiaSuQi to refresh. The window can be hidden and shown
 * again, or recycled and set to null; in the second case showFloatView rebuilds it through init.
 */
package com.selroza.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.sideview.newsdk.ViewJiaSuQi;
import com.selroza.sdk.toolbox.AiquToolboxBridge;
import com.selroza.sdk.util.DimensionUtil;
import com.selroza.sdk.util.Logger;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.WindowTag;
import com.selroza.sdk.util.window.EasyWindow;
import com.selroza.sdk.util.window.draggable.MovingDraggable;

public class WindowSpeed {
    private static WindowSpeed INSTANCE;
    private final Context mContext;
    private EasyWindow floatWindow;

    private WindowSpeed(Context context){
        this.mContext = context;
        init();
    }

    /**
     * The bar of the Activity given. Another Activity gets a new bar, and the old bar's window goes,
     * unless its Activity is destroyed and took the window along.
     */
    public static WindowSpeed getInstance(Context context){
        // Compares references, so a different Context gets a new bar; the lock covers only the
        // replacement, not the first check.
        if (INSTANCE == null || INSTANCE.mContext != context){
            synchronized (WindowSpeed.class){
                if (INSTANCE != null && !((Activity) INSTANCE.mContext).isDestroyed()) {
                    INSTANCE.removeFloatView();
                }
                INSTANCE = new WindowSpeed(context);
            }
        }
        return INSTANCE;
    }

    private void init(){

        Logger.msg("初始化加速悬浮窗");

        // floatWindow is null on construction and after removeFloatView, so init rebuilds it in
        // both cases.
        if (floatWindow == null) {
            floatWindow = EasyWindow.with((Activity) mContext)
                    .setTag(WindowTag.WINDOW_WANCMS_VIEW_SPEED.getTag())
                    .setContentView(MResource.getIdByName(mContext,"layout","window_wancms_view_speed"))
                    .setAnimStyle(0)
                    .setGravity(Gravity.TOP|Gravity.START)
                    .setYOffset(DimensionUtil.dip2px(mContext,80))
                    .setDraggable(new MovingDraggable())
                    .setOnClickListener(MResource.getIdByName(mContext,"id","iv_start"), new EasyWindow.OnClickListener<View>() {
                        @Override
                        public void onClick(EasyWindow<?> easyWindow, View view) {
                            // The flag changes only when the bridge reports success; on failure
                            // the buttons keep their state and a toast appears.
                            if (AiquToolboxBridge.startSpeed()){
                                WancmsSDKAppService.gmInfo.isSpeed = true;
                                checkSpeed();
                                ViewJiaSuQi.getInstance(mContext).initSpeed();
                            }else {
                                Toast.makeText(mContext,"加速失败",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).setOnClickListener(MResource.getIdByName(mContext,"id","iv_stop"), new EasyWindow.OnClickListener<View>() {
                        @Override
                        public void onClick(EasyWindow<?> easyWindow, View view) {
                            if (AiquToolboxBridge.stopSpeed()){
                                WancmsSDKAppService.gmInfo.isSpeed = false;
                                checkSpeed();
                                ViewJiaSuQi.getInstance(mContext).initSpeed();
                            }else {
                                Toast.makeText(mContext,"停止加速失败",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
        // Must run after the window exists, because it reads the buttons from the content view and
        // sets their first visibility.
        initFloatView();
        Log.e("ll","init end---");
    }

    private ImageView iv_start,iv_stop;
    private void initFloatView(){
        if (floatWindow != null) {
            iv_start = floatWindow.getContentView().findViewById(MResource.getIdByName(mContext,"id","iv_start"));
            iv_stop = floatWindow.getContentView().findViewById(MResource.getIdByName(mContext,"id","iv_stop"));
            checkSpeed();
        }
    }

    /**
     * Requires initFloatView to have assigned iv_start and iv_stop; called before that, it throws
     * NullPointerException.
     */
    public void checkSpeed(){
        if (WancmsSDKAppService.gmInfo.isSpeed){
            iv_start.setVisibility(View.GONE);
            iv_stop.setVisibility(View.VISIBLE);
        }else {
            iv_start.setVisibility(View.VISIBLE);
            iv_stop.setVisibility(View.GONE);
        }
    }

    /**
     * Only hides the window: floatWindow stays set, so showFloatView can show it again without
     * rebuilding.
     */
    public void hideFloatView(){
        if (floatWindow != null) {
            floatWindow.cancel();
        }
    }

    /**
     * Recycles the window and sets it to null, so the next showFloatView call runs init again.
     */
    public void removeFloatView(){
        if (floatWindow != null) {
            floatWindow.recycle();
            floatWindow = null;
        }
    }

    public void showFloatView() {
        // When isShowFloat is false, nothing is built or shown, even if the window was never
        // created.
        if (!WancmsSDKAppService.gmInfo.isShowFloat) return;
        if (floatWindow == null) init();

        if (!floatWindow.isShowing()) {
            floatWindow.show();
            // The buttons are refreshed each time the window appears, so a flag changed while it
            // was hidden is shown correctly.
            checkSpeed();
        }
    }

}
