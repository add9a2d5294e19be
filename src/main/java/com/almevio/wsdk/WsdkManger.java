package com.almevio.wsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.almevio.wsdk.Util.UConstants;
import com.almevio.wsdk.domain.LoginInfo;
import com.almevio.wsdk.domain.PayInfor;
import com.almevio.wsdk.domain.RoleInfo;
import com.almevio.wsdk.domain.UserInfo;
import com.almevio.wsdk.http.GetDataImpl;
import com.gt.translate.GameTranslationSdk;
import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.toolbox.AndroidToolbox;

/**
 * The channel SDK: init, login, role upload, pay, logout and the exit dialog for the game's
 * activity. Calls come on the main thread and listeners are called on it; network calls run on a
 * worker thread.
 */
public class WsdkManger {

    public interface InitLinstener {
        void onSuccess();

        void onFailed();
    }

    public interface LoginLinstener {
        void onSuccess(UserInfo userInfo);

        void onFailed(String msg);
    }

    public interface SwitchUserLinstener {
        void onSuccess(UserInfo userInfo);

        void onFailed();
    }

    public interface LoginOutLinstener {
        void onSuccess();

        void onFailed();
    }

    public interface PayLinstener {
        void onSuccess(String msg);

        void onCancel(String msg);

        void onFailed(String msg);
    }

    public interface ExitLinstener {
        void onSuccess();

        void onFailed();
    }

    private static WsdkManger instance;

    /** The game's activity, given by init; the lifecycle calls come with every activity. */
    private Activity gameActivity;
    private InitLinstener initLinstener;
    private LoginLinstener loginLinstener;
    private SwitchUserLinstener switchUserLinstener;
    private LoginOutLinstener loginOutLinstener;
    private PayLinstener payLinstener;
    private ExitLinstener exitLinstener;

    public static synchronized WsdkManger getInstance(Activity activity) {
        if (instance == null) {
            instance = new WsdkManger();
        }
        return instance;
    }

    public void setInitLinstener(InitLinstener listener) {
        initLinstener = listener;
    }

    public void setLoginLinstener(LoginLinstener listener) {
        loginLinstener = listener;
    }

    public void setSwitchUserLinstener(SwitchUserLinstener listener) {
        switchUserLinstener = listener;
    }

    public void setLoginOutLinstener(LoginOutLinstener listener) {
        loginOutLinstener = listener;
    }

    public void setPayLinstener(PayLinstener listener) {
        payLinstener = listener;
    }

    public void setExitLinstener(ExitLinstener listener) {
        exitLinstener = listener;
    }

    public void init(Activity activity) {
        gameActivity = activity;
        UConstants.init(activity);
        // The UI SDK, the toolbox and the translation start here.
        com.selroza.sdk.util.GetDataImpl.getInstance(activity).init();
        AndroidToolbox.init(activity.getApplication());
        AndroidToolbox.attachActivity(activity);
        GameTranslationSdk.init(activity, WancmsSDKAppService.gameid);
        initLinstener.onSuccess();
    }

    /** The SDK's login window is not joined yet: the login fails. */
    public void login(Activity activity) {
        loginLinstener.onFailed("登录失败");
    }

    /** Uploads the role to the channel server. */
    public void setRoleInfo(final RoleInfo roleInfo) {
        final GetDataImpl data = GetDataImpl.getInstance(gameActivity);
        new Thread(() -> data.WsdkSetRole(roleInfo)).start();
    }

    /** The SDK's cashier is not joined yet: the payment fails. */
    public void pay(Activity activity, PayInfor payInfor) {
        if (payLinstener != null) {
            payLinstener.onFailed("支付失败");
        }
    }

    /** Forgets the logged-in user; the channel server has no logout. */
    public void LoginOut(Activity activity) {
        UConstants.setLoginInfo(new LoginInfo());
        UConstants.setUserInfo(new UserInfo());
        loginOutLinstener.onSuccess();
    }

    /** Asks before the game closes; a game activity that is already closing closes without asking. */
    public void showExitDialod(final Activity activity) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            exitLinstener.onSuccess();
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏？")
                .setCancelable(false)
                .setPositiveButton("退出", (dialog, which) -> {
                    exitLinstener.onSuccess();
                    activity.finish();
                })
                .setNegativeButton("取消", (dialog, which) -> exitLinstener.onFailed())
                .show();
    }

    public void onCreate(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
