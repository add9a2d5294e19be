/*
 * Runs a password-reset form: the user enters a phone number, requests a verification code, then
 * submits the code with a new password entered twice. The phone format is checked before a code is
 * requested, and the two password fields are checked locally before submitting. Both requests run
 * as AsyncTasks that build a JSON string for GetDataImpl and report the result with toasts. A
 * successful reset, or the title's back control, calls the optional CallBack with containerView.
 */
package com.selroza.sdk.sideview.newsdk;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.domain.HttpResult;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.sideview.WindowHomePageNew;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.CountDownTimerUtils;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

//忘记密码界面
public class ViewForget implements View.OnClickListener {
    // 上下文对象
    private Context mContext;
    // 布局加载器
    private LayoutInflater inflater;
    // 布局容器
    public LinearLayout containerView;
    // 回调对象
    private CallBack callback;
    // 手机号码编辑框
    private EditText phone_et;
    // 获取验证码按钮
    private Button btn_get_identifycode;
    // 忘记密码布局容器
    private LinearLayout sum_lin;
    // 验证码编辑框
    private EditText yzm_et;
    // 新密码编辑框
    private EditText new_password;
    // 再次输入新密码编辑框
    private EditText new_password2;
    // 修改密码提交按钮
    private TextView sumbit;
    //手机号格式正则
    private static final String PHONE_REGEX = "^(\\+86)?1[3-9]\\d{9}$";

    /**
     * initTitleDark receives this as its click listener, which is how the back control reaches
     * onClick.
     */
    ViewForget(Context mContext) {
        this.mContext = mContext;
        inflater = (LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(
                mContext, "layout", "view_forget"), null);
        AppUtil.initTitleDark(mContext, containerView, "忘记密码", this);
        init();
    }

    //获取验证码
    private void getIdentifyCodeApi() {
        // The countdown starts before the request is sent, 60000 ms in 1000 ms steps, so the
        // button counts down for 60 seconds whatever the server answers.
        new CountDownTimerUtils(mContext,btn_get_identifycode, 60000, 1000).start();
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                // The keys are sent as they stand. If a put throws, the exception is only printed
                // and the partly filled JSON is still sent.
                JSONObject json = new JSONObject();
                try {
                    json.put("b", phone_et.getText().toString());
                    json.put("z", WancmsSDKAppService.appid);
                    json.put("c","5");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return GetDataImpl.getInstance(mContext).getIdentifyCode(json.toString());
            }

            protected void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                // A failure with no message falls back to a generic toast.
                if (resultCode.code == 1) {
                    Toast.makeText(mContext, "获取验证码成功,请查看手机!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, resultCode.msg == null ? "获取失败"
                            : resultCode.msg, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    // 获取当前类实例对象
    public static ViewForget getInstance(Context mContext) {
        return new ViewForget(mContext);
    }

    // 页面初始化
    private void init() {
        btn_get_identifycode = containerView.findViewById(MResource
                .getIdByName(mContext, "id", "btn_get_identifycode"));
        yzm_et = containerView.findViewById(MResource
                .getIdByName(mContext, "id", "yzm_et"));
        phone_et = containerView.findViewById(MResource
                .getIdByName(mContext, "id", "phone_et"));
        new_password = containerView.findViewById(MResource
                .getIdByName(mContext, "id", "new_password"));
        new_password2 = containerView.findViewById(MResource
                .getIdByName(mContext, "id", "new_password2"));
        sumbit = containerView.findViewById(MResource.getIdByName(
                mContext, "id", "sumbit"));
        sumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: empty new password, empty confirmation, then a
                // mismatch. The first failing check shows a toast and stops the submit.
                if (new_password.getText().toString().equals("")) {
                    Toast.makeText(mContext, "请输入新密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (new_password2.getText().toString().equals("")) {
                    Toast.makeText(mContext, "请再次输入新密码", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                if (!new_password.getText().toString()
                        .equals(new_password2.getText().toString())) {
                    Toast.makeText(mContext, "两次新密码输入不一致", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // The button stays disabled until onPostExecute re-enables it, which blocks repeat
                // submissions while a request is pending.
                sumbit.setClickable(false);
                sumbit();
            }
        });
        btn_get_identifycode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone field is only checked against PHONE_REGEX before the code request.
                if (!isValidPhoneNumber(phone_et.getText().toString())) {
                    Toast.makeText(mContext, "手机号格式不正确", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                getIdentifyCodeApi();
            }
        });
    }

    // 验证手机号码
    public static boolean isValidPhoneNumber(String phoneNumber) {
        // Pattern.matches needs the whole string to match. An optional "+86" is followed by "1", a
        // second digit from 3 to 9, and nine more digits, so 11 digits in all. Input with only 10
        // digits, or starting with "12", fails.
        return Pattern.matches(PHONE_REGEX, phoneNumber);
    }

    // 提交忘记密码
    private void sumbit() {
        // The overlay is hidden again in onPostExecute.
        WindowHomePageNew.getInstance(mContext).showLoadSelf();
        new AsyncTask<Void, Void, HttpResult<Object>>() {
            @Override
            protected HttpResult<Object> doInBackground(Void... voids) {
                JSONObject json = new JSONObject();
                try {
                    json.put("phone", phone_et.getText().toString());
                    json.put("yzm", yzm_et.getText().toString());
                    json.put("password", new_password.getText().toString());
                    json.put("repassword",
                            new_password2.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return GetDataImpl.getInstance(mContext).forgetPassword(json.toString());
            }

            protected void onPostExecute(HttpResult<Object> httpResult) {
                super.onPostExecute(httpResult);
                WindowHomePageNew.getInstance(mContext).hideLoadSelf();
                // The button is re-enabled whatever the result, including a null response, which
                // shows no toast.
                sumbit.setClickable(true);
                if (httpResult != null) {
                    // This result's code is compared as the string "1", while ResultCode elsewhere
                    // uses an int code.
                    if (httpResult.getCode().equals("1")) {
                        Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
                        if (callback != null) {
                            // After a successful reset, this leaves the screen the same way the
                            // back control does.
                            callback.back(containerView);
                        }
                    } else {
                        Toast.makeText(
                                mContext,
                                httpResult.getMsg() == null ? "修改失败" : httpResult
                                        .getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        // The back id is looked up by resource name on each click.
        if (v.getId() == MResource
                .getIdByName(mContext, "id", "back")) {
            if (callback != null) {
                callback.back(containerView);
            }
        }
    }

    // 返回回调接口
    public interface CallBack {
        public void back(View view);
    }

    // 设置忘记密码回调
    public ViewForget setCallBack(CallBack callBack) {
        // Returns this so it can be chained onto getInstance.
        this.callback = callBack;
        return this;
    }
}
