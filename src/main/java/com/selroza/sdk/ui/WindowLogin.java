/*
 * Hosts the SDK's login in one dialog per activity, kept in a static instance and replaced when
 * another activity asks for it. Pages are views stacked in fl_login_content: setNavigation clears
 * it and adds one base page, and setSecondNavigation adds a page on top. loginLinener sends the
 * credentials, copies the reply into the shared WancmsSDKAppService.userinfo, saves it and calls
 * afterLogin; a phone registration joins at afterLogin through loginPhoneListener. The sub-account
 * page's backToLogin dismisses the dialog and reports to the listener stored by showLogin.
 */
package com.selroza.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.domain.LogincallBack;
import com.selroza.sdk.domain.OnLoginListener;
import com.selroza.sdk.domain.ResultCode;
import com.selroza.sdk.domain.WancmsUserInfo;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.GetDataImpl;
import com.selroza.sdk.util.MResource;
import com.selroza.sdk.view.login.ViewLoginForget;
import com.selroza.sdk.view.login.ViewLoginIdentify;
import com.selroza.sdk.view.login.ViewLoginOrdinary;
import com.selroza.sdk.view.login.ViewLoginPhone;
import com.selroza.sdk.view.login.ViewLoginQuickRegister;
import com.selroza.sdk.view.login.ViewLoginQuickRegisterSuccess;
import com.selroza.sdk.view.login.ViewLoginTrumpet;

/**
 * The SDK's login window: a dialog over the game's activity that hosts the login pages (account,
 * phone registration, quick registration) and the forgot-password page over them. Once the account
 * is in, real-name verification follows when it is not verified, then the choice of a sub-account,
 * which ends the login at the OnLoginListener given to showLogin.
 */
public class WindowLogin extends Dialog {

    /**
     * The base pages; any value other than phone or quick register shows the account page.
     */
    public enum Type {
        VIEW_LOGIN_ORDINARY, VIEW_LOGIN_PHONE, VIEW_LOGIN_QUICK_REGISTER
    }

    public enum SecondType {
        VIEW_LOGIN_FORGET_PASSWORD
    }

    /**
     * Passed to the account and quick-registration pages so they can submit credentials here.
     */
    public interface LoginLinener {
        void SumbitLogin(String username, String password);
    }

    /**
     * Holds the activity the dialog was built for, until another activity asks.
     */
    private static WindowLogin instance;
    private final Activity activity;
    private OnLoginListener onLoginListener;
    private final FrameLayout fl_login_content;
    private final View ll_login_loading;

    private WindowLogin(Activity activity) {
        super(activity, MResource.getIdByName(activity, "style", "customDialog"));
        this.activity = activity;
        setContentView(MResource.getIdByName(activity, "layout", "window_login"));
        fl_login_content = findViewById(MResource.getIdByName(activity, "id", "fl_login_content"));
        ll_login_loading = findViewById(MResource.getIdByName(activity, "id", "ll_login_loading"));
        // The back key cannot close it; only choosing a sub-account dismisses it.
        setCancelable(false);
    }

    /**
     * The window over this activity (the pages pass the activity they were built for).
     */
    public static WindowLogin getInstance(Context context) {
        // Identity comparison: another activity gets a new dialog. The context must be an
        // Activity, or the cast throws.
        if (instance == null || instance.activity != context) {
            instance = new WindowLogin((Activity) context);
        }
        return instance;
    }

    /**
     * Opens the window on the account page; the login ends at listener.
     */
    public void showLogin(OnLoginListener listener) {
        // The listener is stored for the whole flow; showLoginContent reuses it later.
        onLoginListener = listener;
        showLoginContent();
    }

    /**
     * Opens the window again on the account page, for the listener of the last showLogin.
     */
    public void showLoginContent() {
        setNavigation(Type.VIEW_LOGIN_ORDINARY);
        // Clears any loading overlay left from an earlier attempt.
        hideLoadSelf();
        show();
    }

    public void setNavigation(Type type) {
        // Clearing first keeps exactly one base page and also drops a forgot-password page lying
        // on top.
        fl_login_content.removeAllViews();
        if (type == Type.VIEW_LOGIN_PHONE) {
            addPage(ViewLoginPhone.getInstance(activity, loginPhoneListener).containerView);
        } else if (type == Type.VIEW_LOGIN_QUICK_REGISTER) {
            addPage(ViewLoginQuickRegister.getInstance(activity, loginLinener).containerView);
        } else {
            addPage(ViewLoginOrdinary.getInstance(activity, loginLinener).containerView);
        }
    }

    /**
     * Puts the forgot-password page over the current page; its back and a done reset take it off.
     */
    public void setSecondNavigation(SecondType type) {
        // There is only one kind of second page, so type is not read.
        addPage(ViewLoginForget.getInstance(activity).setCallBack(new ViewLoginForget.CallBack() {
            @Override
            public void back(View view) {
                // Removes only the forgot page; the base page underneath stays.
                fl_login_content.removeView(view);
            }
        }).containerView);
    }

    public void showLoadSelf() {
        ll_login_loading.setVisibility(View.VISIBLE);
    }

    public void hideLoadSelf() {
        ll_login_loading.setVisibility(View.GONE);
    }

    private void addPage(View page) {
        // Full width, height wrapping the content; a page added later covers the earlier ones in
        // the FrameLayout.
        fl_login_content.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Account login on the SDK server, from the account page and after a quick registration.
     */
    private final LoginLinener loginLinener = new LoginLinener() {
        @Override
        public void SumbitLogin(final String username, final String password) {
            // The loading overlay stays up until the reply arrives.
            showLoadSelf();
            // Written before the request because buildJson reads them from the shared userinfo.
            WancmsSDKAppService.userinfo.username = username;
            WancmsSDKAppService.userinfo.password = password;
            new AsyncTask<Void, Void, ResultCode>() {
                @Override
                protected ResultCode doInBackground(Void... voids) {
                    return GetDataImpl.getInstance(activity).login(WancmsSDKAppService.userinfo.buildJson(activity).toString());
                }

                @Override
                protected void onPostExecute(ResultCode result) {
                    hideLoadSelf();
                    // On failure the page stays as it is, and userinfo keeps the typed username
                    // and password.
                    if (result.code != 1) {
                        Toast.makeText(activity, TextUtils.isEmpty(result.msg) ? "登录失败" : result.msg, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The server's name for the account; the password field holds the token that
                    // the next login sends back.
                    WancmsUserInfo user = WancmsSDKAppService.userinfo;
                    user.username = result.username;
                    user.password = result.password;
                    user.token = result.token;
                    user.phone = result.phone;
                    user.avatar = result.avatar;
                    user.age = result.age;
                    user.isRz = result.isRz;
                    // Saved under the typed username; the callback is empty, so nothing waits for
                    // the save.
                    AppUtil.saveUserInfo(activity, username, new AppUtil.SaveCallBack() {
                        @Override
                        public void success(String username, String password) {
                        }
                    });
                    // Reached only on success, after userinfo holds the server's values, including
                    // isRz.
                    afterLogin();
                }
            }.execute();
        }
    };

    /**
     * A phone registration is logged in already: its page shows the new password first.
     */
    private final ViewLoginPhone.LoginPhoneListener loginPhoneListener = new ViewLoginPhone.LoginPhoneListener() {
        @Override
        public void loginSuccess(String username, String password, String phone, boolean isRz) {
            // Only the verification flag is taken here; afterLogin reads it once the success
            // page's back is pressed.
            WancmsSDKAppService.userinfo.isRz = isRz;
            // Added on top of the phone page without clearing it.
            addPage(ViewLoginQuickRegisterSuccess.getInstance(activity, new ViewLoginQuickRegisterSuccess.CallBack() {
                @Override
                public void back(View containerView) {
                    afterLogin();
                }
            }, phone, password).setType(ViewLoginQuickRegisterSuccess.Type.REGISTER_PHONE).containerView);
        }
    };

    /**
     * After the account is in: real-name verification when it is not verified, then its
     * sub-accounts.
     */
    private void afterLogin() {
        // A verified account goes straight to the sub-account page.
        if (WancmsSDKAppService.userinfo.isRz) {
            showTrumpet();
            return;
        }
        // The login pages are dropped, so verification is the only page.
        fl_login_content.removeAllViews();
        addPage(ViewLoginIdentify.getInstance(activity).setCallBack(new ViewLoginIdentify.CallBack() {
            @Override
            public void back(View v) {
                // Leaving verification returns to the account page; userinfo keeps what the login
                // wrote.
                setNavigation(Type.VIEW_LOGIN_ORDINARY);
            }

            @Override
            public void onBindSuccess(View v, boolean isRz) {
                // The isRz argument is not read; a successful bind always moves on to the
                // sub-accounts.
                showTrumpet();
            }
        }).containerView);
    }

    private void showTrumpet() {
        fl_login_content.removeAllViews();
        addPage(ViewLoginTrumpet.getInstance(activity, new ViewLoginTrumpet.LoginTrumpetListener() {
            @Override
            public void back(View containerView) {
                setNavigation(Type.VIEW_LOGIN_ORDINARY);
            }

            @Override
            public void backToLogin(View containerView, String subUsername, long logintime, String sign) {
                // The dialog closes before the game hears of the login.
                dismiss();
                LogincallBack callBack = new LogincallBack();
                // Carries the chosen sub-account's name, login time and sign exactly as the page
                // passed them.
                callBack.username = subUsername;
                callBack.logintime = logintime;
                callBack.sign = sign;
                onLoginListener.loginSuccess(callBack);
            }
        }).containerView);
    }
}
