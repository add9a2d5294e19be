/*
 * Builds the quick-register panel, which fetches a username from the server, fills in a random
 * six-digit password and submits them as a new account. The constructor inflates the layout, wires
 * the password-visibility toggle, submit, regenerate and navigation controls, and calls
 * getUsername at once so the fields arrive pre-filled. Submitting passes the same "isAgreePrivacy"
 * consent gate as the phone view, then checkRegister, then RegisterSuApi, which registers through
 * GetDataImpl on an AsyncTask. On success the credentials are saved and
 * WindowLogin.LoginLinener.SumbitLogin is called. For the DouYin channel type that call is
 * immediate; for other types it waits until the success panel is dismissed.
 */
package com.selroza.sdk.view.login;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.ui.WindowLogin;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.DialogUtil;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.util.SharedPrefs;
import com.bytedance.ads.convert.event.ConvertReportHelper;

import java.security.SecureRandom;

public class ViewLoginQuickRegister {
    private static ViewLoginQuickRegister instance;

    private Activity activity;
    /**
     * Starts true, so the first tap on the eye icon switches the field to the hidden-password type
     * and the closed-eye image.
     */
    private boolean is_pwdshow = true;

    public View containerView;
    private EditText et_username;//用户名
    private EditText et_password;//密码
    private TextView sumbit;//注册按钮
    private TextView tv_generate;//生成用户名和密码
    private ImageView iv_pwdishow;//密码是否显示
    private TextView tv_login_ordinary;//普通登录跳转
    private TextView tv_login_phone;//手机登录跳转

    private RelativeLayout rl_container;

    private WindowLogin.LoginLinener loginLinener;

    public ViewLoginQuickRegister(Activity activity, WindowLogin.LoginLinener loginLinener) {
        this.activity = activity;
        this.loginLinener = loginLinener;

        containerView = activity.getLayoutInflater().inflate(MResource.getIdByName(activity, "layout", "view_login_quick_register"), null);

        rl_container = containerView.findViewById(MResource.getIdByName(activity, "id", "rl_container"));

        iv_pwdishow = containerView.findViewById(MResource.getIdByName(activity, "id", "iv_pwdishow"));

        // et_password is assigned further down, but this listener reads it only when clicked,
        // after the constructor has returned.
        iv_pwdishow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_pwdshow) {
                    is_pwdshow = false;
                    iv_pwdishow.setImageResource(MResource.getIdByName(activity, "drawable", "wancms_login_eyes_close"));
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    iv_pwdishow.setImageResource(MResource.getIdByName(activity, "drawable", "wancms_login_eyes_open"));
                    is_pwdshow = true;
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                // 将光标移到文本框末
                Editable ea = et_password.getText();
                // Changing the input type resets the cursor, so the selection is moved back to the
                // end of the text.
                Selection.setSelection(ea, ea.length());
            }
        });

        //初始化
        et_password = containerView.findViewById(MResource.getIdByName(activity, "id", "et_password"));
        et_username = containerView.findViewById(MResource.getIdByName(activity, "id", "et_username"));
        sumbit = containerView.findViewById(MResource.getIdByName(activity, "id", "sumbit"));

        sumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same consent gate as the phone view; accepting saves the flag, then validates.
                if (!SharedPrefs.getValue(activity, "isAgreePrivacy", false)) {
                    DialogUtil.popLoginAgreementView(activity, new DialogUtil.ICallBack() {
                        @Override
                        public void onOkClick() {
                            SharedPrefs.putValue(activity, "isAgreePrivacy", true);
                            checkRegister();
                        }

                        @Override
                        public void onCancel() {
                            Toast.makeText(activity, "请同意隐私政策后再进行登录", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    checkRegister();
                }

            }
        });

        tv_generate = containerView.findViewById(MResource.getIdByName(activity, "id", "tv_generate"));
        tv_generate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUsername();
            }
        });
        // Runs once during construction, after both fields are found; the asynchronous result
        // overwrites anything the user types before it arrives.
        getUsername();
        et_username.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the Next action, so only this focus move happens.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    et_password.requestFocus();
                    return true;
                }
                return false;
            }
        });
        et_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done only hides the keyboard; it does not submit.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard(et_password);
                    return true;
                }
                return false;
            }
        });

        tv_login_ordinary = containerView.findViewById(MResource.getIdByName(activity, "id", "tv_login_ordinary"));
        tv_login_ordinary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowLogin.getInstance(activity).setNavigation(WindowLogin.Type.VIEW_LOGIN_ORDINARY);
            }
        });

        tv_login_phone = containerView.findViewById(MResource.getIdByName(activity, "id", "tv_login_phone"));
        tv_login_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowLogin.getInstance(activity).setNavigation(WindowLogin.Type.VIEW_LOGIN_PHONE);
            }
        });
        setFocus();
    }

    //注册
    private void RegisterSuApi() {
        //显示加载框
        WindowLogin.getInstance(activity).showLoadSelf();
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                // The field text is read when the background task runs, not at the moment submit
                // was tapped.
                return GetDataImpl.getInstance(activity).register(et_username.getText().toString(), et_password.getText().toString(), AppUtil.getUniqueId(activity));
            }

            @Override
            protected void onPostExecute(final ResultCode result) {
                super.onPostExecute(result);
                //隐藏加载框
                WindowLogin.getInstance(activity).hideLoadSelf();
                // userinfo takes the username and password from the fields, while SumbitLogin
                // below receives result.username and result.password from the server.
                if (result.code == 1) {
                    WancmsSDKAppService.userinfo.username = et_username.getText().toString();
                    WancmsSDKAppService.userinfo.phone = "";
                    WancmsSDKAppService.userinfo.password = et_password.getText().toString();

                    //保存账号
                    AppUtil.saveUserInfo(activity, et_username.getText().toString(), new AppUtil.SaveCallBack() {
                        @Override
                        public void success(String username, String password) {

                        }
                    });

                    // For DouYin the conversion event is reported and login starts at once.
                    // Otherwise a success panel is added over rl_container, and its back callback
                    // removes that panel before logging in with the server's credentials.
                    if (AppUtil.mChannelType == AppUtil.ChannelType.DouYin) {
                        ConvertReportHelper.onEventRegister("quick_register", true);
                        loginLinener.SumbitLogin(result.username, result.password);
                    } else {
                        rl_container.addView(ViewLoginQuickRegisterSuccess.getInstance(activity, new ViewLoginQuickRegisterSuccess.CallBack() {
                            @Override
                            public void back(View view) {
                                rl_container.removeView(view);
                                loginLinener.SumbitLogin(result.username, result.password);
                            }
                        }, result.username, result.password).setType(ViewLoginQuickRegisterSuccess.Type.REGISTER_NORMAL).containerView);
                    }

                } else {
                    // Any code other than 1 shows the server's message, or a fixed fallback when
                    // msg is null.
                    Toast.makeText(activity, result.msg == null ? "参数错误" : result.msg, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    public static ViewLoginQuickRegister getInstance(Activity activity, WindowLogin.LoginLinener loginLinener) {
        // Each call constructs a new panel, which also starts a new username fetch.
        instance = new ViewLoginQuickRegister(activity, loginLinener);
        return instance;
    }

    //权限检查
    protected boolean checkPermission(String permission) {
        // Below API 23 (M) permissions are granted at install time, so true is returned without
        // asking; from M on, the runtime grant state decides.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    //注册
    public void checkRegister() {
        // Password is checked before username, so with both empty the password prompt appears.
        if (et_password.getText().toString().equals("")) {
            Toast.makeText(activity, "请输入密码", Toast.LENGTH_SHORT).show();
        } else if (et_username.getText().toString().equals("")) {
            Toast.makeText(activity, "请输入用户名", Toast.LENGTH_SHORT).show();
        } else {
            RegisterSuApi();
        }
    }

    //获取用户名，并生成六位随机密码
    public void getUsername() {
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... params) {
                // Fetches a server-issued username; the password is made locally in onPostExecute.
                return GetDataImpl.getInstance(activity).UserOneKeyRegister();
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                super.onPostExecute(result);
                // A null result or any code other than 1 leaves both fields as they were.
                if (result != null) {
                    if (result.code == 1) {//请求成功

                        // nextInt(900000) returns 0 to 899999, and adding 100000 gives 100000 to
                        // 999999, so the password always has six digits; a draw of 42 becomes
                        // "100042".
                        setUsername(result.username, "" + (new SecureRandom().nextInt(900000) + 100000));
                    }
                }
            }
        }.execute();
    }

    //隐藏虚拟键盘
    public void hideKeyboard(EditText edittext) {
        InputMethodManager imm = (InputMethodManager) edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, so hiding is skipped rather than failing.
        if (imm != null) {
            imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
        }
    }

    //获取焦点
    public void setFocus() {
        et_username.requestFocus();
        // Focus goes to the username field with the cursor after its current text.
        et_username.setSelection(et_username.getText().length());
    }

    //赋值
    public void setUsername(String username, String password) {
        // Called only with a server username and a freshly generated password, so each regenerate
        // replaces both fields together.
        et_username.setText(username);
        et_password.setText(password);
    }

}
