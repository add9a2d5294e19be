/*
 * Connects the game's calls to the channel through one shared instance that holds the game
 * activity and one listener per flow. init must come first, because it stores the activity that
 * hideFloat, loginResult and setRoleInfo use. Login and pay each run their server request on a new
 * thread and return to the main thread through runOnUiThread, into loginResult and openCharge. The
 * open cashier is kept in charge so onActivityResult can reach it. Listeners are called without
 * null checks, so each must be set before its flow starts.
 */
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
import com.selroza.sdk.domain.LoginErrorMsg;
import com.selroza.sdk.domain.LogincallBack;
import com.selroza.sdk.domain.LogoutErrorMsg;
import com.selroza.sdk.domain.LogoutcallBack;
import com.selroza.sdk.domain.OnLoginListener;
import com.selroza.sdk.domain.OnLogoutListener;
import com.selroza.sdk.domain.OnPaymentListener;
import com.selroza.sdk.domain.OrderInfo;
import com.selroza.sdk.domain.PaymentCallbackInfo;
import com.selroza.sdk.domain.PaymentErrorMsg;
import com.selroza.sdk.domain.RoleData;
import com.selroza.sdk.floatwindow.FloatWindowManager;
import com.selroza.sdk.floatwindow.WindowFloat;
import com.selroza.sdk.sideview.WindowHomePage;
import com.selroza.sdk.sideview.WindowHomePageNew;
import com.selroza.sdk.ui.WindowCharge;
import com.selroza.sdk.ui.WindowLogin;
import com.selroza.toolbox.AndroidToolbox;

import org.json.JSONException;
import org.json.JSONObject;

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

    /**
     * Created on the first getInstance call and kept from then on; all listeners and the game
     * activity live on it.
     */
    private static WsdkManger instance;

    /** The game's activity, given by init; the lifecycle calls come with every activity. */
    private Activity gameActivity;
    private InitLinstener initLinstener;
    private LoginLinstener loginLinstener;
    private SwitchUserLinstener switchUserLinstener;
    private LoginOutLinstener loginOutLinstener;
    private PayLinstener payLinstener;
    private ExitLinstener exitLinstener;
    /** The cashier while it is open. */
    private WindowCharge charge;

    /**
     * The activity argument is not used. Synchronization stops two threads from each creating an
     * instance.
     */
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

    /**
     * initLinstener must be set before this call. The method references below bind to the listener
     * held now, so a null one throws here, and a listener set later never hears of this init.
     */
    public void init(Activity activity) {
        gameActivity = activity;
        // login later reads the game and channel info from UConstants, so this must run before the
        // login window opens.
        UConstants.init(activity);
        // The UI SDK, the toolbox and the translation start here; the game hears of init when the
        // SDK server's init reply has come.
        com.selroza.sdk.util.GetDataImpl.getInstance(activity).init(initLinstener::onSuccess, initLinstener::onFailed);
        AndroidToolbox.init(activity.getApplication());
        AndroidToolbox.attachActivity(activity);
        GameTranslationSdk.init(activity, WancmsSDKAppService.gameid);
    }

    /**
     * Opens the SDK's login window. The sub-account chosen there logs in on the channel server;
     * when a user was already in, the game hears of a switch of users. The float icon is hidden
     * meanwhile and shown after the login.
     */
    public void login(final Activity activity) {
        // Uses gameActivity, so init must have run. The icon comes back only in loginResult after
        // a successful channel login, so it stays hidden after a failure or a window error.
        hideFloat();
        WindowLogin.getInstance(activity).showLogin(new OnLoginListener() {
            @Override
            public void loginSuccess(LogincallBack logincallBack) {
                LoginInfo loginInfo = new LoginInfo();
                loginInfo.setLoginUser(logincallBack.username);
                loginInfo.setGameid(UConstants.getGameInfo().getGameid());
                loginInfo.setAge(WancmsSDKAppService.userinfo.age);
                loginInfo.setChannelName(UConstants.getChannelInfo().getChannelName());
                loginInfo.setPhoneType("android");
                loginInfo.setExtrasparams("");
                UConstants.setLoginInfo(loginInfo);
                // Decided before the request. A stored username means someone was logged in, so
                // both success and failure go to the switch listener. LoginOut stores a fresh
                // UserInfo with a null username, so the first login after a logout counts as a
                // plain login.
                final boolean switching = UConstants.getUserInfo().getUsername() != null;
                final GetDataImpl data = GetDataImpl.getInstance(activity);
                // The channel request blocks, so it runs on its own thread. runOnUiThread brings
                // the result back, so every listener is called on the main thread.
                new Thread(() -> {
                    final String result = data.WsdkLogin();
                    activity.runOnUiThread(() -> loginResult(result, switching));
                }).start();
            }

            @Override
            public void loginError(LoginErrorMsg loginErrorMsg) {
                loginLinstener.onFailed(loginErrorMsg.msg);
            }
        });
    }

    /**
     * "1" is success and "0" is a failure with the stock message. Any other text becomes the
     * failure message, so "0" gives "登录失败", "busy" gives "busy", and null fails with a null
     * message.
     */
    private void loginResult(String result, boolean switching) {
        if (!"1".equals(result)) {
            WancmsSDKAppService.isLogin = false;
            if (switching) {
                // A failed switch carries no message, unlike a failed first login.
                switchUserLinstener.onFailed();
            } else {
                loginLinstener.onFailed("0".equals(result) ? "登录失败" : result);
            }
            return;
        }
        // Switching account or deleting it in the SDK's panels logs the user out of the game.
        WancmsSDKAppService.logoutlistener = new OnLogoutListener() {
            @Override
            public void logoutSuccess(LogoutcallBack logoutcallBack) {
                LoginOut(gameActivity);
            }

            @Override
            public void logoutError(LogoutErrorMsg logoutErrorMsg) {
                loginOutLinstener.onFailed();
            }
        };
        // hideFloat tests the same flag, so the icon shown here is the same one it later hides.
        if (WancmsSDKAppService.oldFloatPanel) {
            FloatWindowManager.getInstance(gameActivity).showFloatView();
        } else {
            WindowFloat.getInstance(gameActivity).showFloatView();
        }
        if (switching) {
            switchUserLinstener.onSuccess(UConstants.getUserInfo());
        } else {
            loginLinstener.onSuccess(UConstants.getUserInfo());
        }
    }

    /** Closes the float icon's panel and hides the icon, on logout and while users switch. */
    private void hideFloat() {
        if (WancmsSDKAppService.oldFloatPanel) {
            WindowHomePage.GoneViewshowFloat();
            FloatWindowManager.getInstance(gameActivity).hideFloatView();
        } else {
            // In this order on the main thread (logout may come from a web page's script): the
            // closing panel brings the icon back, which then goes.
            gameActivity.runOnUiThread(() -> {
                if (WindowHomePageNew.instance != null) {
                    WindowHomePageNew.instance.hideWindow();
                }
                WindowFloat.getInstance(gameActivity).hideFloatView();
            });
        }
    }

    /** Uploads the role to the channel server. */
    public void setRoleInfo(final RoleInfo roleInfo) {
        // The SDK's support message (copied on its customer-service links) names the role.
        RoleData role = WancmsSDKAppService.roleData;
        role.setGameName(gameActivity.getApplicationInfo().loadLabel(gameActivity.getPackageManager()).toString());
        role.setUserName(WancmsSDKAppService.userinfo.username);
        role.setSubUserName(WancmsSDKAppService.userinfo.subUsername);
        role.setServerName(roleInfo.getServerName());
        role.setRoleName(roleInfo.getRoleName());
        role.setRoleId(roleInfo.getRoleId());
        final GetDataImpl data = GetDataImpl.getInstance(gameActivity);
        // The shared role fields are set before the upload thread starts. The upload's outcome is
        // never reported to the game, and that thread reads roleInfo after this method returns.
        new Thread(() -> data.WsdkSetRole(roleInfo)).start();
    }

    /**
     * The channel server creates the order (off the main thread), then the SDK's cashier takes the
     * payment; its end reaches PayLinstener: paid, cancelled, or refused and unpaid (failed). The
     * channel sets PayLinstener with its first login call; before that no user can pay.
     */
    public void pay(final Activity activity, final PayInfor payInfor) {
        // Without a pay listener nothing happens: no order is created and no callback fires.
        if (payLinstener == null) {
            return;
        }
        final GetDataImpl data = GetDataImpl.getInstance(activity);
        new Thread(() -> {
            // content is the server's raw reply text; it is parsed only later, on the main thread,
            // in openCharge.
            final String content = data.WsdkPay(payInfor);
            activity.runOnUiThread(() -> openCharge(activity, payInfor, content));
        }).start();
    }

    /**
     * The expected reply is {"a":1,"c":{"orderid":…,"amount":…}}. An "a" other than 1 fails with
     * "b" or the stock text. A missing "a" or "c", or text that is not JSON, throws JSONException
     * and fails with the stock text.
     */
    private void openCharge(Activity activity, PayInfor payInfor, String content) {
        JSONObject order;
        try {
            JSONObject reply = new JSONObject(content);
            if (reply.getInt("a") != 1) {
                payLinstener.onFailed(reply.optString("b", "下单失败"));
                return;
            }
            order = reply.getJSONObject("c");
        } catch (JSONException e) {
            payLinstener.onFailed("下单失败");
            return;
        }
        OrderInfo info = new OrderInfo();
        // Missing keys are not failures: through the opt getters orderid becomes "" and amount
        // becomes NaN.
        info.setOrderId(order.optString("orderid"));
        info.setCpOderId(payInfor.getCpOrderID());
        info.setAttach(payInfor.getExtrasParams());
        info.setProductName(payInfor.getGoodsdesc());
        info.setServerId(payInfor.getServerId());
        info.setRoleId(payInfor.getRoleId());
        // The charged price is the server's amount, not PayInfor's. The real price is set equal to
        // it, so no discount is applied here.
        info.setOriginalPrice(order.optDouble("amount"));
        info.setRealPrice(info.getOriginalPrice());
        // Held in charge while the cashier is open. Both outcomes clear it before telling the
        // game.
        charge = new WindowCharge(activity, info, new OnPaymentListener() {
            @Override
            public void paymentError(PaymentErrorMsg error) {
                charge = null;
                // Only the cashier's CANCEL code counts as cancelled; every other error code is
                // reported as a failure.
                if (error.code == WindowCharge.CANCEL) {
                    payLinstener.onCancel(error.msg);
                } else {
                    payLinstener.onFailed(error.msg);
                }
            }

            @Override
            public void paymentSuccess(PaymentCallbackInfo paid) {
                charge = null;
                payLinstener.onSuccess(paid.msg);
            }
        });
        charge.show();
    }

    /**
     * Forgets the logged-in user here and in the UI SDK, and hides the float icon; the channel
     * server has no logout.
     */
    public void LoginOut(Activity activity) {
        // Hides the icon first, then drops the logout hook so the SDK panels can no longer call
        // LoginOut for a session that has ended.
        hideFloat();
        WancmsSDKAppService.logoutlistener = null;
        WancmsSDKAppService.isLogin = false;
        // Fresh empty records: the next login sees a null username and is reported as a plain
        // login, not a switch.
        UConstants.setLoginInfo(new LoginInfo());
        UConstants.setUserInfo(new UserInfo());
        // Always reported as success; no step here reports a failure.
        loginOutLinstener.onSuccess();
    }

    /** Asks before the game closes; a game activity that is already closing closes without asking. */
    public void showExitDialod(final Activity activity) {
        // A closing activity gets no dialog, and the game is told to exit at once.
        if (activity.isFinishing() || activity.isDestroyed()) {
            exitLinstener.onSuccess();
            return;
        }
        // Not cancelable, so back and outside taps do nothing, and each dialog ends in exactly one
        // listener call.
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏？")
                .setCancelable(false)
                .setPositiveButton("退出", (dialog, which) -> {
                    // The game hears of the exit before the activity is finished.
                    exitLinstener.onSuccess();
                    activity.finish();
                })
                .setNegativeButton("取消", (dialog, which) -> exitLinstener.onFailed())
                .show();
    }

    /**
     * The lifecycle calls keep no state and do nothing, so the host may forward any of them.
     */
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

    /** The cashier's H5 pay page came back. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on the pay page's request code and only while a cashier is open. Once the
        // cashier reports its end, charge is null and a late result is dropped.
        if (requestCode == WindowCharge.REQUEST_PAY_PAGE && charge != null) {
            charge.onPayPageClosed();
        }
    }
}
