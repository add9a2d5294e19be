/*
 * Builds the account-centre page over the new panel's home from a UinfoBean. It draws the phone
 * and real-name rows from the bean's flags and turns each row tap into a page pushed onto
 * ViewHome. When a bind, unbind or verification finishes, the same bean is updated in place and
 * the row is redrawn; for the phone, the home also reloads its data. The back and close ids come
 * from the title built by initTitleDark.
 */
package com.selroza.sdk.sideview.newsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.domain.MainfragmentResult.CBean.UinfoBean;
import com.selroza.sdk.sideview.WindowHomePageNew;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.MResource;

/**
 * The account center of the new side panel (WindowSetting's page, here over the home): each row
 * pushes its page over the home. A new view on every open.
 */
public class ViewSetting implements View.OnClickListener {
    public LinearLayout containerView;
    private Context mContext;
    private TextView bind_status, bind_real, bind_text;
    /**
     * This is the object passed in, not a copy, so the bind and verify callbacks also change the
     * caller's bean.
     */
    private UinfoBean data;
    private RelativeLayout rl_account_cancel, trumpet_re, password_re, phone_re, charge_re, real_re;

    ViewSetting(Context context, UinfoBean data) {
        mContext = context;
        this.data = data;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "window_setting"), null);
        AppUtil.initTitleDark(mContext, containerView, "账户中心", this);
        init();
    }

    public static ViewSetting getInstance(Context context, UinfoBean data) {
        return new ViewSetting(context, data);
    }

    private void init() {
        // Views must be found before use: showPhone needs bind_status and bind_text, and showReal
        // needs real_re and bind_real.
        trumpet_re = containerView.findViewById(MResource.getIdByName(mContext, "id", "trumpet_re"));
        trumpet_re.setOnClickListener(this);
        password_re = containerView.findViewById(MResource.getIdByName(mContext, "id", "password_re"));
        password_re.setOnClickListener(this);
        phone_re = containerView.findViewById(MResource.getIdByName(mContext, "id", "phone_re"));
        phone_re.setOnClickListener(this);
        bind_status = containerView.findViewById(MResource.getIdByName(mContext, "id", "bind_status"));
        bind_real = containerView.findViewById(MResource.getIdByName(mContext, "id", "bind_real"));
        bind_text = containerView.findViewById(MResource.getIdByName(mContext, "id", "bind_text"));
        rl_account_cancel = containerView.findViewById(MResource.getIdByName(mContext, "id", "rl_account_cancel"));
        rl_account_cancel.setOnClickListener(this);
        real_re = containerView.findViewById(MResource.getIdByName(mContext, "id", "real_re"));
        // setOnClickListener makes a view clickable, so showReal must run after it for its
        // setClickable(false) to hold.
        real_re.setOnClickListener(this);
        showPhone();
        // "1" marks a verified account; any other value leaves the row open for verification.
        if (data.getId_card().equals("1")) {
            showReal();
        }
        charge_re = containerView.findViewById(MResource.getIdByName(mContext, "id", "charge_re"));
        charge_re.setOnClickListener(this);
        // The account-cancel row shows only when the game info allows it.
        if (!WancmsSDKAppService.gameInfo.cancellation_show) {
            rl_account_cancel.setVisibility(View.GONE);
        }
    }

    /**
     * The phone row: the masked number with "修改手机" when one is bound, else the red prompt.
     */
    private void showPhone() {
        if (data.getMobile().equals("1")) {
            // Keeps the first three and last four characters, so 12345678901 shows as 123****8901.
            bind_status.setText(data.getPhone().substring(0, 3) + "****" + data.getPhone().substring(data.getPhone().length() - 4));
            bind_status.setTextColor(Color.parseColor("#333333"));
            bind_text.setText("修改手机");
        } else {
            bind_status.setText("去绑定");
            bind_status.setTextColor(Color.parseColor("#ff0000"));
            bind_text.setText("绑定手机");
        }
    }

    /**
     * A verified account's row shows so and opens nothing.
     */
    private void showReal() {
        // A row that is not clickable ignores taps, so verification cannot be opened again.
        real_re.setClickable(false);
        bind_real.setTextColor(Color.parseColor("#333333"));
        bind_real.setText("已实名");
    }

    @Override
    public void onClick(View view) {
        // Each if compares ids on its own: back pops only this page, while close shuts the whole
        // panel.
        if (view.getId() == MResource.getIdByName(mContext, "id", "back")) {
            ViewHome.instance.removeView(containerView);
        }
        if (view.getId() == MResource.getIdByName(mContext, "id", "close")) {
            WindowHomePageNew.getInstance(mContext).hideWindow();
        }
        if (trumpet_re.getId() == view.getId()) {
            // Row pages are pushed onto ViewHome above this page.
            ViewHome.instance.addView(ViewXhgl.getInstance(mContext).containerView);
        }
        if (rl_account_cancel.getId() == view.getId()) {
            // The callback hands back the web view, which is then removed from the home.
            ViewHome.instance.addView(ViewWeb.getInstance(mContext, "账号注销", "https://public-h5.example/#/AccountCancel?username=" + WancmsSDKAppService.userinfo.username)
                    .setCallBack(web -> ViewHome.instance.removeView(web)).containerView);
        }
        if (password_re.getId() == view.getId()) {
            ViewHome.instance.addView(ViewPssword.getInstance(mContext).containerView);
        }
        if (phone_re.getId() == view.getId()) {
            // After a bind or an unbind, the row and the home's phone follow it.
            if (data.getMobile().equals("1")) {
                ViewHome.instance.addView(ViewUnBind.getInstance(mContext, data, isbind -> {
                    // After unbinding, mobile becomes "0" and the phone is empty, so showPhone
                    // draws the red prompt.
                    data.setMobile("0");
                    data.setPhone("");
                    showPhone();
                    ViewHome.instance.getMainData();
                }).containerView);
            } else {
                ViewHome.instance.addView(ViewBind.getInstance(mContext, data).setCallBack(phone -> {
                    // The new number comes from the bind page's callback and is then masked by
                    // showPhone.
                    data.setMobile("1");
                    data.setPhone(phone);
                    showPhone();
                    ViewHome.instance.getMainData();
                }).containerView);
            }
        }
        if (real_re.getId() == view.getId()) {
            ViewHome.instance.addView(ViewReal.getInstance(mContext).setCallBack(new ViewReal.CallBack() {
                @Override
                public void back(View containerView) {
                    ViewHome.instance.removeView(containerView);
                }

                @Override
                public void setIsRz(View containerView, boolean isRz) {
                    // Marks the bean verified and redraws, reaching the same state that init shows
                    // for id_card "1".
                    data.setId_card("1");
                    showReal();
                }
            }).containerView);
        }
        if (charge_re.getId() == view.getId()) {
            // The charge-record page is pushed over the home like the other rows.
            ViewHome.instance.addView(ViewChargeRecord.getInstance(mContext).containerView);
        }
    }
}
