/*
 * Keeps one accelerator page per activity and keeps three things in step: the toolbox's speed
 * state, the shared flags gmInfo.isSpeed and gmInfo.isShowFloat, and the WindowSpeed bar.
 * initSpeed reads the toolbox and redraws the page. The speed button asks the toolbox first and
 * changes the flag only on success. The switch stores its state and shows or hides the bar to
 * match.
 */
package com.selroza.sdk.sideview.newsdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.floatwindow.WindowSpeed;
import com.selroza.sdk.toolbox.AiquToolboxBridge;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.MResource;

/**
 * The accelerator page: starts and stops the game's speed, and its float switch shows the speed
 * bar (WindowSpeed), which starts and stops it over the game.
 */
public class ViewJiaSuQi implements View.OnClickListener {
    private static ViewJiaSuQi instance;
    /**
     * Public so the home can push this page and remove it.
     */
    public LinearLayout containerView;
    private final Context mContext;
    private final TextView tv_state, tv_speed;
    private final CompoundButton sw_float;

    private ViewJiaSuQi(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "view_jiasuqi"), null);
        AppUtil.initTitleDark(context, containerView, "加速器", this);
        tv_state = containerView.findViewById(MResource.getIdByName(context, "id", "tv_state"));
        tv_speed = containerView.findViewById(MResource.getIdByName(context, "id", "tv_speed"));
        sw_float = containerView.findViewById(MResource.getIdByName(context, "id", "sw_float"));
        tv_speed.setOnClickListener(this);
        sw_float.setOnClickListener(this);
    }

    /**
     * The one page over this activity: the speed bar brings it up to date when it starts or stops.
     */
    public static ViewJiaSuQi getInstance(Context context) {
        if (instance == null || instance.mContext != context) {
            instance = new ViewJiaSuQi(context);
        }
        // The home is built anew on each show of the panel: a page left on an earlier one comes off.
        ViewParent parent = instance.containerView.getParent();
        // A parent that is not attached to a window belongs to a home from an earlier show, so the
        // page is freed to join the new home. A page still on screen is left where it is.
        if (parent != null && !instance.containerView.isAttachedToWindow()) {
            ((ViewGroup) parent).removeView(instance.containerView);
        }
        return instance;
    }

    /**
     * Shows whether speed is on in the toolbox (the speed bar follows) and whether the bar shows.
     */
    public ViewJiaSuQi initSpeed() {
        // The toolbox is the source: its answer overwrites the shared flag, so a change made from
        // the speed bar shows here too.
        boolean speed = WancmsSDKAppService.gmInfo.isSpeed = AiquToolboxBridge.isSpeedEnabled();
        tv_state.setText(speed ? "加速中" : "未加速");
        tv_speed.setText(speed ? "停止加速" : "开始加速");
        tv_speed.setBackgroundResource(MResource.getIdByName(mContext, "drawable", speed ? "round_line_green" : "round_all_green"));
        tv_speed.setTextColor(mContext.getResources().getColor(MResource.getIdByName(mContext, "color", speed ? "green3" : "white")));
        sw_float.setChecked(WancmsSDKAppService.gmInfo.isShowFloat);
        // The speed bar shows while the switch is on.
        WindowSpeed.getInstance(mContext).showFloatView();
        // Returns this so it can be chained after getInstance.
        return this;
    }

    @Override
    public void onClick(View view) {
        // These are separate ifs, not else-if; each clicked view matches only one of them.
        if (view.getId() == MResource.getIdByName(mContext, "id", "back")) {
            ViewHome.instance.removeView(containerView);
        }
        if (view == tv_speed) {
            // As the speed bar does: the state changes only when the toolbox took it.
            boolean speed = WancmsSDKAppService.gmInfo.isSpeed;
            if (speed ? AiquToolboxBridge.stopSpeed() : AiquToolboxBridge.startSpeed()) {
                WancmsSDKAppService.gmInfo.isSpeed = !speed;
                WindowSpeed.getInstance(mContext).checkSpeed();
                // initSpeed re-reads the toolbox, so the page shows the toolbox's state even after
                // the flag is flipped.
                initSpeed();
            } else {
                Toast.makeText(mContext, speed ? "停止加速失败" : "加速失败", Toast.LENGTH_SHORT).show();
            }
        }
        if (view == sw_float) {
            // The switch has already toggled when the click fires, so isChecked gives the new
            // state; it is stored where initSpeed reads it back.
            WancmsSDKAppService.gmInfo.isShowFloat = sw_float.isChecked();
            if (sw_float.isChecked()) {
                WindowSpeed.getInstance(mContext).showFloatView();
            } else {
                WindowSpeed.getInstance(mContext).hideFloatView();
            }
        }
    }
}
