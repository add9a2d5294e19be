/*
 * Presents a phone-binding form inside the login flow and reports the user's choice to a
 * LoginBindPhoneListener. The constructor inflates the layout and init wires every control, so
 * clicks drive two background requests: getYzm asks the server for a verification code, and sumbit
 * sends the phone and code to bind them. A successful bind, the two skip controls and back all
 * return control to the host through the listener, with containerView as the argument, and the
 * host decides what to show next.
 */
package com.selroza.sdk.view.login;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.domain.ABCResult;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.ui.WindowLogin;
import com.selroza.sdk.util.CountDownTimerUtils;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewLoginBindPhone {

    /**
     * Reassigned on every getInstance call; nothing in this class reads it back.
     */
    private static ViewLoginBindPhone instance;
    private Activity activity;
    /**
     * Root of the inflated layout, inflated with no parent, so the host must add it to its own
     * window to show it.
     */
    public View containerView;
    private EditText phone_et;
    private EditText yzm_et;
    private LoginBindPhoneListener bindPhoneListener;
    private Button btn_get_identifycode;
    private ImageView ivClear;

    /**
     * Every callback from this class passes containerView rather than the clicked control, so the
     * host can tell which page sent it.
     */
    public interface LoginBindPhoneListener {
        void back(View v);

        void goGame(View v);
    }

    /**
     * The layout must be inflated before init runs, because init finds all its controls through
     * containerView.
     */
    public ViewLoginBindPhone(Activity activity, LoginBindPhoneListener bindPhoneListener) {
        this.activity = activity;
        this.bindPhoneListener = bindPhoneListener;
        containerView = activity.getLayoutInflater().inflate(MResource.getIdByName(activity, "layout", "view_login_bind_phone"), null);
        init();
    }

    /**
     * Builds a new view on each call instead of reusing the last one, so each caller gets empty
     * fields and its own listener.
     */
    public static ViewLoginBindPhone getInstance(Activity activity, LoginBindPhoneListener bindPhoneListener) {
        instance = new ViewLoginBindPhone(activity, bindPhoneListener);
        return instance;
    }

    /**
     * Requests a verification code for the given number, which is read when the button is tapped,
     * so later edits to the field do not change this request.
     */
    private void getYzm(String phone) {
        // The button countdown starts before the request is sent, so it runs even when the server
        // rejects the number or the call fails.
        new CountDownTimerUtils(activity, btn_get_identifycode, 60000, 1000).start();
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("b", phone);
                    jsonObject.put("z", WancmsSDKAppService.appid);
                    // The request carries the same fields as the code request in ViewLoginForget
                    // except for this value, "4" here against "5" there.
                    jsonObject.put("c", "4");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return GetDataImpl.getInstance(activity).getIdentifyCode(jsonObject.toString());
            }

            @Override
            protected void onPostExecute(ResultCode resultCode) {
                super.onPostExecute(resultCode);
                // Only code 1 counts as success; any other code shows the server message, or a
                // generic parameter-error text when the message is null.
                if (resultCode.code == 1) {
                    Toast.makeText(activity, "获取验证码成功,请查看手机!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, resultCode.msg == null ? "参数错误" : resultCode.msg, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Looks up every control by name through MResource, then attaches listeners; all later work
     * happens inside these listeners.
     */
    private void init() {
        phone_et = containerView.findViewById(MResource.getIdByName(activity, "id", "phone_et"));
        yzm_et = containerView.findViewById(MResource.getIdByName(activity, "id", "yzm_et"));
        btn_get_identifycode = containerView.findViewById(MResource.getIdByName(activity, "id", "btn_get_identifycode"));
        btn_get_identifycode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field only shows a prompt; any non-empty text, whatever its format, is
                // sent as typed.
                if (!phone_et.getText().toString().equals("")) {
                    getYzm(phone_et.getText().toString());
                } else {
                    Toast.makeText(activity, "请输入手机号", Toast.LENGTH_LONG).show();
                }
            }
        });
        // The clear icon empties the phone field and hides itself; the text watcher below keeps
        // its visibility in step with typed input.
        ivClear = containerView.findViewById(MResource.getIdByName(activity, "id", "iv_clear"));
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phone_et.setText("");
                ivClear.setVisibility(View.GONE);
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
                    ivClear.setVisibility(View.GONE);
                } else {
                    ivClear.setVisibility(View.VISIBLE);
                }
            }
        });
        // Back hands control to the host without saving anything.
        containerView.findViewById(MResource.getIdByName(activity, "id", "back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindPhoneListener.back(containerView);
            }
        });
        containerView.findViewById(MResource.getIdByName(activity, "id", "tv_no_tip")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before leaving, stores the current time in milliseconds as a string under
                // login_bind_phone_time; this is the only difference from the sumbit2 path, which
                // skips without saving.
                SharedPrefs.putValue(activity, "login_bind_phone_time", String.valueOf(System.currentTimeMillis()));
                bindPhoneListener.goGame(containerView);
            }
        });
        containerView.findViewById(MResource.getIdByName(activity, "id", "sumbit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields must be non-empty before a bind request is made; each missing field
                // shows its own prompt and ends the click.
                if (phone_et.getText().toString().equals("")) {
                    Toast.makeText(activity, "请输入手机号", Toast.LENGTH_LONG).show();
                    return;
                }
                if (yzm_et.getText().toString().equals("")) {
                    Toast.makeText(activity, "请输入验证码", Toast.LENGTH_LONG).show();
                    return;
                }
                sumbit();
            }
        });
        containerView.findViewById(MResource.getIdByName(activity, "id", "sumbit2")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindPhoneListener.goGame(containerView);
            }
        });
    }

    /**
     * Shows the shared loading overlay, sends the phone and code on a background thread, then
     * hides the overlay on the main thread before looking at the result.
     */
    private void sumbit() {
        WindowLogin.getInstance(activity).showLoadSelf();
        new AsyncTask<Void, Void, ABCResult>() {
            @Override
            protected ABCResult doInBackground(Void... voids) {
                return GetDataImpl.getInstance(activity).BindPhone(phone_et.getText().toString(), yzm_et.getText().toString());
            }

            @Override
            protected void onPostExecute(ABCResult result) {
                super.onPostExecute(result);
                WindowLogin.getInstance(activity).hideLoadSelf();
                // When the result is null the overlay is hidden and no message appears.
                if (result != null) {
                    // Success is the string "1" in the result's A field.
                    if (result.getA().equals("1")) {
                        Toast.makeText(activity, "绑定成功", Toast.LENGTH_LONG).show();
                        // Copies the number into the shared user info so it carries the bound
                        // phone before the host moves on to the game.
                        WancmsSDKAppService.userinfo.phone = phone_et.getText().toString();
                        bindPhoneListener.goGame(containerView);
                    } else {
                        // Any other A value shows the B field as the message, or a generic
                        // bind-failed text when B is null.
                        Toast.makeText(activity, result.getB() == null ? "绑定失败" : result.getB(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }.execute();
    }
}
