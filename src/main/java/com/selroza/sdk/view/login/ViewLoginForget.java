/*
 * Shows a password-reset form reached from the login flow: the user requests a verification code
 * for a phone number, then submits the number, the code and a new password typed twice. The
 * constructor inflates the layout, sets up its title bar with this object as the click handler,
 * and init wires the remaining controls. getIdentifyCodeApi and sumbit each run one background
 * request and report the outcome with a toast; a successful reset, like the title back button,
 * returns control through the optional CallBack. A customer-service link opens another app and may
 * first copy the current role data to the clipboard.
 */
package com.selroza.sdk.view.login;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.domain.HttpResult;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.domain.RoleData;
import com.selroza.sdk.ui.WindowLogin;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.CopyUtil;
import com.selroza.sdk.util.CountDownTimerUtils;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.UConstants;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as click handler only for the title bar set up in the constructor; its onClick reacts
 * solely to the control whose id is back.
 */
public class ViewLoginForget implements View.OnClickListener {
    /**
     * Cast to LinearLayout, so the root of the inflated layout must be a LinearLayout or the
     * constructor throws ClassCastException.
     */
    public LinearLayout containerView;
    private Context mContext;
    private LayoutInflater inflater;
    private TextView tv_kf, sumbit;
    private Button btn_get_identifycode;
    private EditText yzm_et, phone_et, new_password, new_password2;
    private LinearLayout sum_lin;
    /**
     * Optional; every use checks it for null, so without one the form still works but never leaves
     * by itself.
     */
    private CallBack callback;
    /**
     * iv_clear1 serves phone_et, iv_clear3 serves new_password and iv_clear4 serves new_password2.
     */
    private ImageView iv_clear1, iv_clear3, iv_clear4;

    /**
     * Package-private, so outside code builds this view through getInstance; inflation and the
     * title set-up must come before init, which finds every control through containerView.
     */
    ViewLoginForget(Context context) {
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout",
                "view_login_forget"), null);
        AppUtil.initTitleDark(mContext, containerView, "忘记密码", this);
        init();
    }

    /**
     * Returns a new view on each call, so each reset attempt starts with empty fields and no
     * callback.
     */
    public static ViewLoginForget getInstance(Context context) {
        return new ViewLoginForget(context);
    }

    private void init() {
        tv_kf = containerView.findViewById(MResource.getIdByName(mContext, "id", "tv_kf"));
        btn_get_identifycode = containerView.findViewById(MResource.getIdByName(mContext, "id", "btn_get_identifycode"));
        yzm_et = containerView.findViewById(MResource.getIdByName(mContext, "id", "yzm_et"));
        phone_et = containerView.findViewById(MResource.getIdByName(mContext, "id", "phone_et"));
        new_password = containerView.findViewById(MResource.getIdByName(mContext, "id", "new_password"));
        new_password2 = containerView.findViewById(MResource.getIdByName(mContext, "id", "new_password2"));
        sumbit = containerView.findViewById(MResource.getIdByName(mContext, "id", "sumbit"));
        iv_clear1 = containerView.findViewById(MResource.getIdByName(mContext, "id", "iv_clear1"));
        iv_clear3 = containerView.findViewById(MResource.getIdByName(mContext, "id", "iv_clear3"));
        iv_clear4 = containerView.findViewById(MResource.getIdByName(mContext, "id", "iv_clear4"));
        // Submission requires both password fields to be non-empty and identical; for example
        // "abc123" against "abc124" stops at the mismatch toast.
        sumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (new_password.getText().toString().equals("")) {
                    Toast.makeText(mContext, "请输入新密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (new_password2.getText().toString().equals("")) {
                    Toast.makeText(mContext, "请再次输入新密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!new_password.getText().toString().equals(new_password2.getText().toString())) {
                    Toast.makeText(mContext, "两次新密码输入不一致", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button is made unclickable before the request so a second tap cannot send a
                // duplicate; sumbit makes it clickable again when the request finishes.
                sumbit.setClickable(false);
                sumbit();
            }
        });


        btn_get_identifycode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number must pass isValidPhoneNumber before a code is requested, so an
                // invalid number starts neither the countdown nor a request.
                if (!isValidPhoneNumber(phone_et.getText().toString())) {
                    Toast.makeText(mContext, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                getIdentifyCodeApi();
            }
        });
        tv_kf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast needs mContext to be an Activity; when AppUtil.isAppInstalledBox
                // reports false, an install prompt is shown and nothing is opened.
                if (!AppUtil.isAppInstalledBox(mContext)) {
                    AppUtil.showInstallWindow((Activity) mContext);
                    return;
                }
                // Role data is copied only when it exists and its string form is non-empty; both
                // branches then open the same target with the kefu type, so they differ only in
                // the clipboard copy and its toast.
                if (!(WancmsSDKAppService.roleData != null && !TextUtils.isEmpty(WancmsSDKAppService.roleData.toString()))) {
                    AppUtil.openOtherAppWithUserInfoAndType(mContext, UConstants.URL_APP_BOX, "com.zhekou.sy.LaunchActivity", "kefu");
                } else {
                    CopyUtil.copyWithNoToast(mContext, WancmsSDKAppService.roleData.toString());
                    Toast.makeText(mContext, "角色信息已复制", Toast.LENGTH_LONG).show();
                    AppUtil.openOtherAppWithUserInfoAndType(mContext, UConstants.URL_APP_BOX, "com.zhekou.sy.LaunchActivity", "kefu");
                }
            }
        });

        // Each clear icon empties its own field and hides itself; the matching text watcher below
        // shows it again once text is typed.
        iv_clear1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phone_et.setText("");
                iv_clear1.setVisibility(View.GONE);
            }
        });

        iv_clear3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new_password.setText("");
                iv_clear3.setVisibility(View.GONE);
            }
        });

        iv_clear4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new_password2.setText("");
                iv_clear4.setVisibility(View.GONE);
            }
        });

        //设置TextWatcher监听文本变化
        phone_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 如果输入框文本不为空，则显示清除图标，否则隐藏
                if (TextUtils.isEmpty(s.toString())) {
                    iv_clear1.setVisibility(View.GONE);
                } else {
                    iv_clear1.setVisibility(View.VISIBLE);
                }
            }
        });

        new_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 如果输入框文本不为空，则显示清除图标，否则隐藏
                if (TextUtils.isEmpty(s.toString())) {
                    iv_clear3.setVisibility(View.GONE);
                } else {
                    iv_clear3.setVisibility(View.VISIBLE);
                }
            }
        });

        new_password2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 如果输入框文本不为空，则显示清除图标，否则隐藏
                if (TextUtils.isEmpty(s.toString())) {
                    iv_clear4.setVisibility(View.GONE);
                } else {
                    iv_clear4.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    // 定义手机号码正则表达式
    private static final String PHONE_REGEX = "^(\\+86)?1[3-9]\\d{9}$";

    /**
     * 验证手机号码是否合法
     *
     * @param phoneNumber 手机号码
     * @return 合法返回 true，否则返回 false
     */
    public static boolean isValidPhoneNumber(String phoneNumber) {
        // The whole string must match: an optional +86 prefix, then 1, then a digit from 3 to 9,
        // then nine more digits. For example 13812345678 and +8613812345678 pass, while
        // 12812345678 fails on its second digit and a 10-digit number fails on length; spaces or
        // dashes are not accepted.
        return Pattern.matches(PHONE_REGEX, phoneNumber);
    }

    /**
     * Shows the shared loading overlay, posts the phone, code and both passwords as one JSON
     * string on a background thread, and on the main thread hides the overlay and re-enables the
     * button before reading the result.
     */
    private void sumbit() {
        WindowLogin.getInstance(mContext).showLoadSelf();
        new AsyncTask<Void, Void, HttpResult<Object>>() {
            @Override
            protected HttpResult<Object> doInBackground(Void... voids) {
                JSONObject postData = new JSONObject();
                try {
                    postData.put("phone", phone_et.getText().toString());
                    postData.put("yzm", yzm_et.getText().toString());
                    postData.put("password", new_password.getText().toString());
                    postData.put("repassword", new_password2.getText().toString());
                } catch (JSONException e) {
                    // A JSONException is only printed; the request is still sent with whatever
                    // fields were added before it.
                    e.printStackTrace();
                }
                return GetDataImpl.getInstance(mContext).forgetPassword(postData.toString());
            }

            @Override
            protected void onPostExecute(HttpResult<Object> result) {
                super.onPostExecute(result);
                WindowLogin.getInstance(mContext).hideLoadSelf();
                // Made clickable again for every outcome, including a null result, so the user can
                // retry.
                sumbit.setClickable(true);
                if (result != null) {
                    // Success is the code string "1"; the callback, if set, then returns to the
                    // previous page.
                    if (result.getCode().equals("1")) {
                        Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
                        if (callback != null)
                            callback.back(containerView);
                    } else {
                        // Other codes show the server message, or a generic change-failed text
                        // when it is null; a null result shows nothing.
                        Toast.makeText(mContext, result.getMsg() == null ? "修改失败" : result.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }

    /**
     * Requests a code for the current phone field; the countdown on the button starts first, so it
     * runs even when the request fails.
     */
    private void getIdentifyCodeApi() {
        new CountDownTimerUtils(mContext, btn_get_identifycode, 60000, 1000).start();
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("b", phone_et.getText().toString());
                    jsonObject.put("z", WancmsSDKAppService.appid);
                    // Same fields as the code request in ViewLoginBindPhone apart from this value,
                    // "5" here against "4" there.
                    jsonObject.put("c", "5");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return GetDataImpl.getInstance(mContext).getIdentifyCode(jsonObject.toString());
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                // Only code 1 counts as success; otherwise the server message is shown, or a
                // generic fetch-failed text when it is null.
                if (resultCode.code == 1) {
                    Toast.makeText(mContext, "获取验证码成功,请查看手机!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, resultCode.msg == null ? "获取失败" : resultCode.msg, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    public interface CallBack {
        void back(View view);
    }

    /**
     * Returns this so it can be chained onto getInstance; a later call replaces the earlier
     * callback.
     */
    public ViewLoginForget setCallBack(CallBack callback) {
        this.callback = callback;
        return this;
    }


    @Override
    public void onClick(View view) {
        // Clicks on any other title-bar control are ignored.
        if (view.getId() == MResource.getIdByName(mContext, "id", "back")) {
            if (callback != null) {
                callback.back(containerView);
            }
        }
    }
}
