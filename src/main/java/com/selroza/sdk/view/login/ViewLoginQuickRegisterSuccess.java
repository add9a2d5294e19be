/*
 * Builds the screen shown after a quick registration: it inflates a layout, fills in the new
 * account and password, and wires two buttons. The save button renders the ll_view region to a
 * bitmap and writes it to the gallery, showing WindowLogin's loading indicator while it works,
 * then hands containerView to the CallBack. The second button hands containerView back at once
 * without saving. setType picks the tip text and returns the same object, so it can be chained
 * after getInstance.
 */
package com.selroza.sdk.view.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.ui.WindowLogin;
import com.selroza.sdk.util.BitmapUtil;
import com.selroza.sdk.util.MResource;

public class ViewLoginQuickRegisterSuccess {
    /**
     * Chooses which tip text setType writes into tv_tip.
     */
    public enum Type{
        REGISTER_NORMAL, REGISTER_PHONE;
    }
    private CallBack listener;
    private Context context;
    public View containerView;
    private String account;
    private String pwd;
    private LinearLayout ll_view;
    private TextView tv_save;
    private TextView tv_tip;

    /**
     * Holds only the most recently built screen; each getInstance call overwrites it.
     */
    private static ViewLoginQuickRegisterSuccess instance;

    /**
     * Always constructs a new object, so every call inflates a fresh layout rather than reusing
     * the held one.
     */
    public static ViewLoginQuickRegisterSuccess getInstance(Context context, CallBack listener, String account, String pwd) {
        instance = new ViewLoginQuickRegisterSuccess(context, listener, account, pwd);
        return instance;
    }

    public ViewLoginQuickRegisterSuccess(Context context, CallBack listener, String account, String pwd) {
        this.context = context;
        this.listener = listener;
        this.account = account;
        this.pwd = pwd;

        // The context is cast to Activity to reach its layout inflater, so passing a non-Activity
        // context throws ClassCastException here.
        containerView = ((Activity) context).getLayoutInflater().inflate(MResource.getIdByName(context, "layout", "view_login_quick_register_success"), null);
        ll_view = containerView.findViewById(MResource.getIdByName(context, "id", "ll_view"));
        // ll_view is the region rendered into the saved image, so it is made visible before any
        // save can happen.
        ll_view.setVisibility(View.VISIBLE);
        TextView tvAccount = containerView.findViewById(MResource.getIdByName(context, "id", "tv_account"));
        TextView tvPwd = containerView.findViewById(MResource.getIdByName(context, "id", "tv_pwd"));
        tv_tip = containerView.findViewById(MResource.getIdByName(context, "id", "tv_tip"));
        tv_save = containerView.findViewById(MResource.getIdByName(context, "id", "answer_detail_send"));

        tvAccount.setText(account);
        tvPwd.setText(pwd);

        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception from rendering or saving reaches the catch block, which hides the
                // loading indicator and asks the user to take a screenshot by hand; the callback
                // is not called then, so the screen stays open.
                try {
                    WindowLogin.getInstance(context).showLoadSelf();
                    Bitmap bitmap = BitmapUtil.getViewBitmap(ll_view);

                    BitmapUtil.saveImageToGallery2(context, bitmap);
                    Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                    WindowLogin.getInstance(context).hideLoadSelf();
                    // The callback runs only after the image has been saved and the loading
                    // indicator hidden.
                    listener.back(containerView);
                } catch (Exception e){
                    WindowLogin.getInstance(context).hideLoadSelf();
                    Toast.makeText(context, "保存失败，请手动截图", Toast.LENGTH_SHORT).show();
                }
            }
        });

        TextView tv_enter_game = containerView.findViewById(MResource.getIdByName(context, "id", "answer_detail_send2"));
        tv_enter_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.back(containerView);
            }
        });
    }

    public ViewLoginQuickRegisterSuccess setType(Type type) {
        if (type == Type.REGISTER_PHONE) {
            tv_tip.setText("可以使用手机号码+密码进行登录，请妥善保存截图！");
        } else {
            tv_tip.setText("绑定手机号后也可使用手机号码+密码进行登录，请妥善保存截图！");
        }
        return this;
    }

    public interface CallBack {
        void back(View containerView);
    }
}
