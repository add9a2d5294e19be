/*
 * Adapts a channel SDK to WeltaNiaChannel: each platform request (init, login, role upload,
 * payment, logout, exit) is forwarded to the SDK's manager singleton, and SDK callbacks are routed
 * back to the base class's success, failure and cancel methods. onLogin registers the login,
 * account-switch, logout and payment listeners before starting login, so logout and payment
 * results reach the base class only once onLogin has run. The constructor registers the object as
 * its own lifecycle listener, and most activity lifecycle events plus activity results are
 * forwarded to the manager. Role and payment data are copied field by field, mostly through
 * fmtNull, with several fields fixed.
 */
package com.weltania.android.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.utils.BRJson;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;
import com.almevio.wsdk.WsdkManger;
import com.almevio.wsdk.domain.PayInfor;
import com.almevio.wsdk.domain.RoleInfo;
import com.almevio.wsdk.domain.UserInfo;

import java.util.Arrays;

/**聚合渠道.*/
public class BR98SYChannel extends WeltaNiaChannel implements BRLifecycleListener{
    static final String TAG = "爱趣聚合";
    /**
     * FLAG replaces both the channel code and the SDK code in setSdkCode.
     */
    static final String FLAG = "braqjh";

    /**
     * Self-registration means the lifecycle callbacks below run only for listeners added through
     * the base class.
     */
    public BR98SYChannel() {
        //生命周期
        this.addOnLifecycleListener(this);
        BRLogger.d("WELTANIA.CHANNEL: %s", TAG);
    }

    @Override
    protected void setSdkCode(String channelCode, String sdkCode) {

        // Both arguments are ignored: the stored codes are always "braqjh" and "braqjh_sdk",
        // whatever the caller passes.
        super.setSdkCode(FLAG, FLAG + "_sdk");
    }

    @Override
    public void onInit(WeltaNiaState weltaNiaState) {
        BRLogger.d("onInit...start...");

        // The init listener is set before init is called, so a callback fired during init still
        // reaches the base class.
        WsdkManger.getInstance(getActivity()).setInitLinstener(new WsdkManger.InitLinstener() {
            @Override
            public void onSuccess() {
                BRLogger.d("");
                // BR98SYChannel.super reaches the WeltaNiaChannel implementation from inside the
                // anonymous class. The failure path below reports an empty message.
                BR98SYChannel.super.onInitSuccess();
            }

            @Override
            public void onFailed() {
                BRLogger.d("");
                BR98SYChannel.super.onInitFailure("");
            }
        });
        WsdkManger.getInstance(getActivity()).init(getActivity());
        BRLogger.d("onInit....end....");
    }

    @Override
    public void onLogin(boolean b) {
        BRLogger.d("onLogin...start...%s", String.valueOf(b));

        //设置登陆回调
        WsdkManger.getInstance(getActivity()).setLoginLinstener(new WsdkManger.LoginLinstener() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                BRLogger.d("%s", userInfo);
                // The username and the token that the channel server issued are passed upstream.
                BR98SYChannel.super.onLoginSuccess(userInfo.getUsername(), userInfo.getToken());
            }

            @Override
            public void onFailed(String msg) {
                BRLogger.d("%s", msg);
                BR98SYChannel.super.onLoginFailure(msg);
            }
        });

        //设置切换账号回调
        WsdkManger.getInstance(getActivity()).setSwitchUserLinstener(new WsdkManger.SwitchUserLinstener() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                BRLogger.d("%s", userInfo);
                BR98SYChannel.super.onSwitchSuccess(userInfo.getUsername(), userInfo.getToken());
            }

            @Override
            public void onFailed() {
                BRLogger.d("");
                // A failed account switch is reported as a logout failure, not as a login failure.
                BR98SYChannel.super.onLogoutFailure();
            }
        });

        //设置注销回调
        WsdkManger.getInstance(getActivity()).setLoginOutLinstener(new WsdkManger.LoginOutLinstener() {
            @Override
            public void onSuccess() {
                BRLogger.d("");
                BR98SYChannel.super.onLogoutSuccess();
            }

            @Override
            public void onFailed() {
                BRLogger.d("");
                BR98SYChannel.super.onLogoutFailure();
            }
        });

        //设置支付回调
        WsdkManger.getInstance(getActivity()).setPayLinstener(new WsdkManger.PayLinstener() {
            @Override
            public void onSuccess(String msg) {
                BRLogger.d("%s", msg);
                BR98SYChannel.super.onPaymentSuccess();
            }

            @Override
            public void onCancel(String msg) {
                BRLogger.d("%s", msg);
                BR98SYChannel.super.onPaymentCancel(msg);
            }

            @Override
            public void onFailed(String msg) {
                BRLogger.d("%s", msg);
                BR98SYChannel.super.onPaymentFailure(msg);
            }
        });

        //登录
        WsdkManger.getInstance(getActivity()).login(getActivity());
        BRLogger.d("onLogin....end....");
    }

    @Override
    public void onUpRole(WeltaNiaState weltaNiaState, WeltaNiaRole weltaNiaRole) {
        BRLogger.d("onUpRole...start...%s", BRJson.toJson(weltaNiaRole));
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setServerId(fmtNull(weltaNiaRole.getServerId()));//设置游戏服务器ID
        roleInfo.setServerName(fmtNull(weltaNiaRole.getServerName()));//设置游戏服务器名称
        roleInfo.setRoleName(fmtNull(weltaNiaRole.getRoleName()));//设置角色名字
        roleInfo.setRoleId(fmtNull(weltaNiaRole.getRoleId()));//设置玩家角色id
        roleInfo.setRoleLevel(fmtNull(weltaNiaRole.getRoleLevel()));//设置角色等级
        roleInfo.setRoleCreateTime(fmtNull(weltaNiaRole.getCreateTime()));//设置角色创建时间
        roleInfo.setProfession(fmtNull(weltaNiaRole.getProfession()));//设置角色职业
        // The profession id, gender, party role and friend list are fixed values, not taken from
        // the role.
        roleInfo.setProfessionId("1");//角色职业id，固定传1
        roleInfo.setGameRoleGender("未知");//设置角色性别，这里传未知
        roleInfo.setGameRolePower(fmtNull(weltaNiaRole.getRolePower()));//设置角色战力
        roleInfo.setVipLevel(fmtNull(weltaNiaRole.getVipLevel()));//设置角色VIP等级
        roleInfo.setGameRoleBalance(fmtNull(weltaNiaRole.getBalance()));//设置角色的虚拟货币余额
        roleInfo.setPartyName(fmtNull(weltaNiaRole.getPartyName()));//宗族名称
        roleInfo.setPartyId(fmtNull(weltaNiaRole.getPartyId()));//宗族ID
        roleInfo.setPartyRoleName("无");//宗族入职职务
        roleInfo.setPartyRoleId("1");//宗族入职职务id
        roleInfo.setFriendlist("无");//好友列表
        WsdkManger.getInstance(getActivity()).setRoleInfo(roleInfo);
        // Success is reported as soon as the role is handed to the SDK; no SDK callback is
        // awaited.
        super.onUpRoleSuccess();
        BRLogger.d("onUpRole....end....");
    }

    @Override
    public void onPayment(WeltaNiaState weltaNiaState, WeltaNiaPay weltaNiaPay) {
        BRLogger.d("onPayment...start...%s", BRJson.toJson(weltaNiaPay));
        PayInfor payInfor = new PayInfor();//设置传递参数的对象实例
        // The price is in fen and becomes yuan by float division. For example, "600" gives 600 /
        // 100.0F = 6.0, and "1" gives 0.01.
        payInfor.setAmount(BRUtils.fmtInt(weltaNiaPay.getProductPrice()) / 100.0F);//商品金额，由分换算成元
        payInfor.setServerId(fmtNull(weltaNiaPay.getServerId()));//商品所属服务器的唯一id
        payInfor.setRoleId(fmtNull(weltaNiaPay.getRoleId()));//商品购买的角色id
        payInfor.setGoodsID(fmtNull(weltaNiaPay.getProductId()));//商品的唯一id
        payInfor.setGoodsName(fmtNull(weltaNiaPay.getProductName()));//商品名称
        // The order number is not passed through fmtNull. It is also reused as the extras value,
        // so the same id is sent twice.
        payInfor.setCpOrderID(weltaNiaPay.getOrderNum());//订单id
        payInfor.setCount(1);//数量，固定为1
        payInfor.setGoodsdesc(fmtNull(weltaNiaPay.getProductDesc()));//商品描述
        payInfor.setExtrasParams(weltaNiaPay.getOrderNum());//自定义数据，跟订单id相同
        payInfor.setServerName(fmtNull(weltaNiaPay.getServerName()));//区服名
        payInfor.setRoleName(fmtNull(weltaNiaPay.getRoleName()));//角色名name
        payInfor.setUserLevel(fmtNull(weltaNiaPay.getRoleLevel()));//角色等级
        payInfor.setVipLevel(fmtNull(weltaNiaPay.getVipLevel()));//vip等级
        payInfor.setGameRoleBalance(fmtNull(weltaNiaPay.getBalance()));//角色余额
        payInfor.setPartyName(fmtNull(weltaNiaPay.getPartyName()));//帮派名称
        // The outcome arrives through the pay listener registered in onLogin.
        WsdkManger.getInstance(getActivity()).pay(getActivity(), payInfor);
        BRLogger.d("onPayment....end....");
    }

    @Override
    public void onLogout(WeltaNiaState weltaNiaState) {
        BRLogger.d("onLogout...start...");
        // The outcome reaches the base class through the logout listener registered in onLogin.
        WsdkManger.getInstance(getActivity()).LoginOut(getActivity());
        BRLogger.d("onLogout....end....");
    }

    @Override
    public void onExit() {
        BRLogger.d("onExit...start...");

        // 设置退出的回调函数
        WsdkManger.getInstance(getActivity()).setExitLinstener(new WsdkManger.ExitLinstener() {
            @Override
            public void onSuccess() {
                BRLogger.d("");
                BR98SYChannel.super.onExitSuccess();
            }

            @Override
            public void onFailed() {
                BRLogger.d("");
                BR98SYChannel.super.onExitCancel();
            }
        });
        WsdkManger.getInstance(getActivity()).showExitDialod(getActivity());
        BRLogger.d("onExit....end....");
    }

    @Override
    public void onFloating(boolean b) {
        // The floating toggle is only logged; the SDK is not called.
        BRLogger.d("onFloating...start...%s", String.valueOf(b));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        BRLogger.d("onActivityCreated...start...%s...%s", activity, savedInstanceState);
        // The lifecycle methods take the manager for the activity passed in, while the other
        // methods use getActivity().
        WsdkManger.getInstance(activity).onCreate(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        BRLogger.d("onActivityStarted...start...%s", activity);
        // Every start calls both onRestart and onStart, including the first start after creation.
        WsdkManger.getInstance(activity).onRestart(activity);
        WsdkManger.getInstance(activity).onStart(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        BRLogger.d("onActivityResumed...start...%s", activity);
        WsdkManger.getInstance(activity).onResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        BRLogger.d("onActivityPaused...start...%s", activity);
        WsdkManger.getInstance(activity).onPause(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        BRLogger.d("onActivityStopped...start...%s", activity);
        WsdkManger.getInstance(activity).onStop(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Saved state, permission results and configuration changes are logged but not forwarded
        // to the SDK.
        BRLogger.d("onActivitySaveInstanceState...start...%s...%s", activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        BRLogger.d("onActivityDestroyed...start...%s", activity);
        WsdkManger.getInstance(activity).onDestroy(activity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BRLogger.d("onRequestPermissionsResult...start...%d...%s...%s", requestCode, Arrays.toString(permissions), Arrays.toString(grantResults));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BRLogger.d("onActivityResult...start...%d...%d...%s", requestCode, resultCode, data);
        // Request code, result code and intent are forwarded unchanged; the manager is taken for
        // getActivity(), not for the result's activity.
        WsdkManger.getInstance(getActivity()).onActivityResult(requestCode, resultCode,data);
    }

    @Override
    public void onConfiguration(Configuration configuration) {
        BRLogger.d("onConfiguration...start...%s", configuration);
    }
}
