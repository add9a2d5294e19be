/*
 * Builds a real-name verification form, checks that both fields are filled, and sends them with
 * the signed-in username and game id to the identify call on a background task. Success or failure
 * of that call is written into the shared user info (isRz and age), and the outcome is reported
 * through CallBack. A customer-service link copies role data and opens another app when it is
 * installed. getInstance returns a new view each time, so setCallBack must be chained onto that
 * same instance or the back and success events are dropped.
 */
package com.selroza.sdk.view.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.domain.RoleData;
import com.selroza.sdk.domain.WancmsUserInfo;
import com.selroza.sdk.ui.WindowLogin;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.CopyUtil;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.UConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The title bar's back click reaches this class because the title setup receives this as its click
 * listener.
 */
public class ViewLoginIdentify implements View.OnClickListener {
    private Context mContext;
    private Button btn_in;
    private EditText et_name, et_identify;
    private LayoutInflater inflater;
    public View containerView;
    private TextView tv_kf;
    private CallBack callback;

    ViewLoginIdentify(Context context) {
        this.mContext = context;
        // The context must be an Activity; any other Context fails this cast with
        // ClassCastException.
        inflater = ((Activity) this.mContext).getLayoutInflater();
        containerView = inflater.inflate(MResource.getIdByName(mContext, "layout", "view_login_indentify"), null);
        // Passing this registers onClick below for the title controls.
        AppUtil.initTitleDark(mContext, containerView, "实名认证", this);
        init();
    }

    private void init() {
        tv_kf = containerView.findViewById(MResource.getIdByName(mContext, "id", "tv_kf"));
        tv_kf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the box app is missing, only the install window is shown and nothing is
                // copied or opened.
                if (!AppUtil.isAppInstalledBox(mContext)) {
                    AppUtil.showInstallWindow(((Activity) mContext));
                } else {
                    // Role data is copied only when it exists and its string form is non-empty;
                    // the app is opened either way.
                    if (WancmsSDKAppService.roleData != null && !TextUtils.isEmpty(WancmsSDKAppService.roleData.toString())) {
                        CopyUtil.copyWithNoToast(mContext, WancmsSDKAppService.roleData.toString());
                        Toast.makeText(mContext, "角色信息已复制", Toast.LENGTH_LONG).show();
                    }
                    AppUtil.openOtherAppWithUserInfoAndType(mContext, UConstants.URL_APP_BOX, "com.zhekou.sy.LaunchActivity", "kefu");
                }
            }
        });
        et_name = containerView.findViewById(MResource.getIdByName(mContext, "id", "et_username"));
        et_identify = containerView.findViewById(MResource.getIdByName(mContext, "id", "et_identify"));
        btn_in = containerView.findViewById(MResource.getIdByName(mContext, "id", "btn_in"));
        btn_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
    }

    private void commit() {
        // Only an exactly empty field is rejected; a value of spaces passes both checks and is
        // sent as typed.
        if (et_name.getText().toString().equals("")) {
            Toast.makeText(mContext, "请填写真实姓名", Toast.LENGTH_LONG).show();
            return;
        }
        if (et_identify.getText().toString().equals("")) {
            Toast.makeText(mContext, "请填写身份证号", Toast.LENGTH_LONG).show();
            return;
        }

        // The loader shown here is hidden in onPostExecute on both the success and failure
        // branches.
        WindowLogin.getInstance(mContext).showLoadSelf();
        new AsyncTask<Void, Void, ResultCode>() {

            @SuppressLint("WrongThread")
            @Override
            protected ResultCode doInBackground(Void... voids) {
                JSONObject jb = new JSONObject();
                try {
                    // Requires userinfo to be set before submission; a null userinfo throws here
                    // on the background thread.
                    jb.put("i", WancmsSDKAppService.userinfo.username);
                    jb.put("r", et_name.getText().toString());
                    jb.put("id", et_identify.getText().toString());
                    jb.put("g", WancmsSDKAppService.gameid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return GetDataImpl.getInstance(mContext).identify(jb.toString());
            }

            @Override
            protected void onPostExecute(ResultCode res) {
                super.onPostExecute(res);

                WindowLogin.getInstance(mContext).hideLoadSelf();
                // Code 1 marks success; any other code clears the verified flag, sets age to -1
                // and shows the server message.
                if (res.code == 1) {
                    WancmsSDKAppService.userinfo.isRz = true;
                    WancmsSDKAppService.userinfo.age = res.age;
                    if (callback != null) {
                        // The callback receives the isRz value from the response, while the shared
                        // flag is set to true directly.
                        callback.onBindSuccess(containerView, res.isRz);
                    }
                } else {
                    WancmsSDKAppService.userinfo.isRz = false;
                    WancmsSDKAppService.userinfo.age = -1;
                    Toast.makeText(mContext, res.msg, Toast.LENGTH_SHORT).show();
                }
            }

        }.execute();
    }

    public static ViewLoginIdentify getInstance(Context context) {

        return new ViewLoginIdentify(context);
    }

    @Override
    public void onClick(View view) {
        // Only the back id is acted on; other title clicks are ignored.
        if (view.getId() == MResource.getIdByName(mContext, "id", "back")) {
            if (callback != null) {
                callback.back(containerView);
            }
        }
    }

    /**
     * Returns this so it can be chained as getInstance(context).setCallBack(cb).
     */
    public ViewLoginIdentify setCallBack(CallBack callback) {
        this.callback = callback;
        return this;
    }

    public interface CallBack {
        void back(View v);

        void onBindSuccess(View v, boolean isRz);
    }
}
