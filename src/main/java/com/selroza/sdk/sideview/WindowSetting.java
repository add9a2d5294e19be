/*
 * Builds the account-center panel for the floating window from a UinfoBean and sends each row tap
 * to a sub-panel. getInstance inflates a new layout on every call and returns its root, which
 * callers add through WindowHomePage. The instance keeps the bean and the views found in init. The
 * phone and real-name rows are styled from the bean's "1" flags. The phone bind and unbind panels
 * call back here to redraw the phone row when they finish.
 */
package com.selroza.sdk.sideview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.domain.HamePageMessage;
import com.selroza.sdk.domain.MainfragmentResult.CBean.UinfoBean;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.MResource;

public class WindowSetting implements View.OnClickListener{
    /**
     * Static, so the latest panel replaces the previous one; both fields are reassigned on every
     * getInstance call.
     */
    private static WindowSetting   windowSetting;
    private static LinearLayout containerView;
    private Context mContext;
    private LayoutInflater inflater;
    private TextView bind_status,bind_real,bind_text;
    private UinfoBean data;
    private RelativeLayout rl_account_cancel,trumpet_re,password_re,phone_re,charge_re,real_re;

    /**
     * Package-private, so outside callers go through getInstance. The layout is inflated with no
     * parent, so its root's layout attributes are not applied until a container adds it.
     */
    WindowSetting(final Context context, UinfoBean data){
        mContext = context;
        this.data = data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext,"layout", "window_setting"), null);
        AppUtil.initTitle(mContext,containerView,"账户中心",this);
        init();
    }

    /**
     * Both branches end the same way: a new instance is built, and its constructor stores the
     * freshly inflated root in containerView, which is what is returned. Each call therefore
     * yields a new view bound to the given bean.
     */
    public static LinearLayout getInstance(final Context c, UinfoBean data) {
        if (containerView == null) {
            windowSetting = new WindowSetting(c,data);
        } else {
            windowSetting = null;
            containerView = null;
            windowSetting = new WindowSetting(c,data);
        }
        return containerView;
    }
    private void init() {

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
        real_re.setOnClickListener(this);

        // A mobile flag of "1" is treated as bound. The mask keeps the first three and last four
        // characters. For an 11-character phone, substring(0,3) keeps characters 0–2 and
        // substring(7,11) keeps characters 7–10, with four asterisks between them. A phone shorter
        // than four characters would make substring throw.
        if (data.getMobile().equals("1")) {
            bind_status.setText(data.getPhone().substring(0,3)+"****"+data.getPhone().substring(data.getPhone().length()-4,data.getPhone().length()));
            bind_status.setTextColor(Color.parseColor("#333333"));
            bind_text.setText("修改手机");
        }
        if (data.getId_card().equals("1")) {
            // This must come after setOnClickListener, which makes the view clickable again. In
            // this order, taps on the row stop reaching onClick once the user is verified.
            real_re.setClickable(false);
            bind_real.setTextColor(Color.parseColor("#333333"));
            bind_real.setText("已实名");
        }

        charge_re = containerView.findViewById(MResource.getIdByName(mContext, "id", "charge_re"));
        charge_re.setOnClickListener(this);

        // Reads a static flag on WancmsSDKAppService; the cancel-account row stays visible only
        // when the game info enables it.
        if (!WancmsSDKAppService.gameInfo.cancellation_show) {
            rl_account_cancel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Each branch is tested on its own, so a view id that matches none of them is ignored. The
        // ids back and close are looked up by name on every click.
        if (view.getId() == MResource.getIdByName(mContext, "id", "back")) {
            WindowHomePage.remove();
        }
        if (view.getId() == MResource.getIdByName(mContext, "id", "close")) {
            WindowHomePage.GoneViewshowFloat();
        }
        if (trumpet_re.getId() == view.getId()) {
            WindowHomePage.addView(WindowTrumpet.getInstance(mContext, new HamePageMessage() {
                @Override
                public void sendMessage(boolean isbind) {

                }
            }));
        }
        if (rl_account_cancel.getId() == view.getId()) {
            WindowHomePage.addView(WindowWeb.getInstance(mContext,"账号注销","https://public-h5.example/#/AccountCancel?username=" + WancmsSDKAppService.userinfo.username));
        }

        if (password_re.getId() == view.getId()) {
            WindowHomePage.addView(WindowPssword.getInstance(mContext));
        }
        if (phone_re.getId() == view.getId()) {
            // This is the same bean object that WindowUnBind changes on a successful unbind,
            // setting mobile to "0", so the next tap on this row opens the bind panel instead.
            if (data.getMobile().equals("1")) {
                WindowHomePage.addView(WindowUnBind.getInstance(mContext, data, new HamePageMessage() {
                    @Override
                    public void sendMessage(boolean isbind) {
                        // When isbind is true, the masked phone is redrawn from whatever the
                        // shared bean holds at callback time. When it is false, the row resets to
                        // the unbound prompt in red.
                        if (isbind) {
                            bind_status.setText(data.getPhone().substring(0,3)+"****"+data.getPhone().substring(data.getPhone().length()-4,data.getPhone().length()));
                            bind_text.setText("修改手机");
                            bind_status.setTextColor(Color.parseColor("#666666"));
                        } else {
                            bind_status.setText("去绑定");
                            bind_text.setText("绑定手机");
                            bind_status.setTextColor(Color.parseColor("#ff0000"));
                        }
                    }
                }));
            } else {
                // Only a successful bind is handled here; a false callback leaves the row as it
                // is.
                WindowHomePage.addView(WindowPhoneBind.getInstance(mContext, data, new HamePageMessage() {
                    @Override
                    public void sendMessage(boolean isbind) {
                        if (isbind) {
                            bind_status.setText(data.getPhone().substring(0,3)+"****"+data.getPhone().substring(data.getPhone().length()-4,data.getPhone().length()));
                            bind_text.setText("修改手机");
                            bind_status.setTextColor(Color.parseColor("#666666"));
                        }
                    }
                }));

            }
        }

        if (real_re.getId() == view.getId()) {
            WindowHomePage.addView(WindowReal.getInstance(mContext, new HamePageMessage() {
                @Override
                public void sendMessage(boolean isbind) {

                }
            }));
        }

        if (charge_re.getId() == view.getId()) {
            WindowHomePage.addView(WindowChargeRecord.getInstance(mContext));
        }
    }
}
