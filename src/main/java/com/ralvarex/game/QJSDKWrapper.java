/*
 * Connects the game-facing SDKWrapper calls to the WeltaNiaApi singleton. init registers one
 * listener for every SDK result, requests the OAID and then calls onInit. Later calls forward game
 * requests, parsing JSON strings into WeltaNiaPay and WeltaNiaRole objects. The SDK answers
 * asynchronously in that listener, which shows a toast and passes init, login, pay and logout
 * outcomes to the inherited result methods. The inherited mIsLogined flag is set on login success,
 * cleared on logout success and gates logout; host lifecycle hooks forward activity and permission
 * results, and onDestroy also runs the SDK exit.
 */
package com.ralvarex.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.bean.WeltaNiaUser;
import com.weltania.android.core.WeltaNiaApi;
import com.weltania.android.event.BREventListener;
import com.weltania.android.event.BROAIDListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges SDKWrapper calls to WeltaNiaApi. Results go back to the game as the status strings
 * "success", "fail" or "cancel".
 */
public class QJSDKWrapper extends SDKWrapper {


    /**
     * JSON text of the last successful login, holding uid, token and channelName. It is empty
     * until then and is not reset on logout.
     */
    private String mLoginInfo = "";

    /**
     * Package-private, so only code in com.ralvarex.game can create the wrapper.
     */
    QJSDKWrapper() {

    }

    @Override
    public void init() {
        // The listener is registered before onInit below so the init result already has a
        // receiver. init therefore has to run before login, pay or role calls can report back.
        WeltaNiaApi.getInstance()
                .setEventListener(new BREventListener() {
                    @Override
                    public void onInitFinished(WeltaNiaState weltaNiaState) {
                        // Any code other than success is reported to the game as "fail".
                        if ( weltaNiaState.getCode() == WeltaNiaState.Code.success) {
                            Toast.makeText( mActivity, "初始化成功", Toast.LENGTH_SHORT ).show();
                            onInitResult("success", "", "");
                        } else {
                            Toast.makeText( mActivity, "初始化失败", Toast.LENGTH_SHORT ).show();
                            onInitResult("fail", "", "");
                        }
                    }

                    @Override
                    public void onLoginFinished(WeltaNiaState weltaNiaState, WeltaNiaUser weltaNiaUser) {
                        if (weltaNiaState.getCode() == WeltaNiaState.Code.success) {
                            Toast.makeText( mActivity, "登录成功", Toast.LENGTH_SHORT).show();

                            // A JSONException here is only printed, and whatever keys went in are
                            // still sent. A complete result looks like
                            // {"uid":"123","token":"abc","channelName":"qijiegm3"}.
                            JSONObject loginInfo = new JSONObject();
                            try {
                                loginInfo.put("uid", weltaNiaUser.getUid());
                                loginInfo.put("token", weltaNiaUser.getToken());
                                loginInfo.put("channelName", getChannelName());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mLoginInfo = loginInfo.toString();
                            // From here on, logout() forwards to the SDK instead of returning
                            // early.
                            mIsLogined = true;
                            onLoginResult("success", "", "", mLoginInfo);
                        } else {

                            Toast.makeText( mActivity, "登录失败", Toast.LENGTH_SHORT).show();
                            // On failure neither mLoginInfo nor mIsLogined changes, so values from
                            // an earlier session stay.
                            onLoginResult("fail", "", "", "");
                        }
                    }

                    @Override
                    public void onPayFinished(WeltaNiaState weltaNiaState, WeltaNiaPay weltaNiaPay) {
                        // There are three outcomes: success, cancel, and every other code, which
                        // is reported as "fail".
                        if (weltaNiaState.getCode() == WeltaNiaState.Code.success) {
                            Toast.makeText( mActivity, "支付成功", Toast.LENGTH_SHORT).show();
                            onPayResult("success", "", "", "");
                        } else if (weltaNiaState.getCode() == WeltaNiaState.Code.cancel) {
                            Toast.makeText( mActivity, "支付取消", Toast.LENGTH_SHORT).show();
                            onPayResult("cancel", "", "", "");
                        } else {
                            Toast.makeText( mActivity, "支付失败", Toast.LENGTH_SHORT).show();
                            onPayResult("fail", "", "", "");
                        }
                    }

                    @Override
                    public void onUpRoleFinished(WeltaNiaState sdkState, WeltaNiaRole role) {
                        // Role upload results only reach the log and a toast; nothing goes back to
                        // the game. A null role is logged as "unknown".
                        Log.i(TAG, "Role upload result: event=" + (role == null ? "unknown" : String.valueOf(role.getRoleEvent()))
                                + ", code=" + sdkState.getCode()
                                + ", message=" + sdkState.getMsg());
                        if (sdkState.getCode() == WeltaNiaState.Code.success) {
                            Toast.makeText(mActivity, "上传成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mActivity, "上传失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onLogoutFinished(WeltaNiaState sdkState) {
                        // A failed logout sends no onLogoutResult and leaves mIsLogined true, so
                        // the game hears nothing.
                        if (sdkState.getCode() == WeltaNiaState.Code.success) {
                            Toast.makeText( mActivity, "注销成功", Toast.LENGTH_SHORT).show();
                            mIsLogined = false;
                            onLogoutResult("success", "", "");
                        } else {
                            Toast.makeText( mActivity, "注销失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onExitFinished(WeltaNiaState sdkState) {
                        // Exit results are shown as toasts only and are never forwarded to the
                        // game.
                        if (sdkState.getCode() == WeltaNiaState.Code.success) {
                            Toast.makeText( mActivity, "退出成功", Toast.LENGTH_SHORT).show();

                        } else if (sdkState.getCode() == WeltaNiaState.Code.cancel) {
                            Toast.makeText( mActivity, "退出取消", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText( mActivity, "退出失败", Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onProtocolEnd(WeltaNiaState sdkState) {

                    }
                });

        // The OAID is only written to the error log; nothing else keeps it.
        WeltaNiaApi.getInstance().getOAID(new BROAIDListener() {
            @Override
            public void onFinished(String oaid) {
                Log.e(this.getClass().getName(), "OAID: " + oaid);
            }
        });

        WeltaNiaApi.getInstance().onInit();
    }

    @Override
    public void login() {
        WeltaNiaApi.getInstance().onLogin();
    }

    @Override
    public void logoff() {

    }

    @Override
    public void logout() {
        // Before a successful login this returns without calling the SDK and without any callback.
        if (!mIsLogined) {
            return;
        }
        WeltaNiaApi.getInstance().onLogout();
    }

    /**
     * payInfo must be a JSON object with all nine keys read below. If one key is missing,
     * getString throws, the exception is printed, and neither onPay nor onPayResult happens.
     */
    @Override
    public void pay(String payInfo) {
        try {
            JSONObject object = new JSONObject(payInfo);
            final String productID = object.getString("productId");
            final String orderID = object.getString("orderId");
            final String productName = object.getString("productName");
            final String productDesc = object.getString("productDesc");
            final String productPrice = object.getString("productPrice");
            final String roleID = object.getString("roleId");
            final String roleName = object.getString("roleName");
            final String serverID = object.getString("serverId");
            final String serverName = object.getString("serverName");
            // The game's orderId is sent as the ext info, while count, currency name and exchange
            // rate are fixed here rather than taken from payInfo.
            WeltaNiaApi.getInstance().onPay(new WeltaNiaPay()
                    .setExtInfo(orderID) //自定义拓展参数
                    .setProductId(productID)//设置产品id
                    .setProductName(productName)//设置产品名
                    .setProductDesc(productDesc)//设置产品描述信息
                    .setProductCount("1")//购买产品数
                    .setProductPrice(productPrice)//设置产品价格
                    .setCurrencyName("钻石")//游戏币名称
                    .setExchangeRate("10")//游戏币与人民币比例,10游戏币/1人民币
                    .setRoleId(roleID)//设置玩家角色ID
                    .setRoleName(roleName)//设置玩家角色名
                    .setServerId(serverID)//设置区服ID
                    .setServerName(serverName));//设置区服名
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void submitRoleData(String data) {
        // Stored before parsing, so even data that is later rejected becomes mLastRoleInfo.
        mLastRoleInfo = data;
        try {
            JSONObject roleInfo = new JSONObject(data);
            int typeValue = roleInfo.getInt("type");
            WeltaNiaRole.Event roleEvent;
            // Maps types 1 to 5 onto create, online, offline, levelUp and other. For example, type
            // 4 uploads a levelUp event, while 0 or 6 is logged and dropped with no upload.
            if (typeValue == 1) {
                roleEvent = WeltaNiaRole.Event.create;
            } else if (typeValue == 2) {
                roleEvent = WeltaNiaRole.Event.online;
            } else if (typeValue == 3) {
                roleEvent = WeltaNiaRole.Event.offline;
            } else if (typeValue == 4) {
                roleEvent = WeltaNiaRole.Event.levelUp;
            } else if (typeValue == 5) {
                roleEvent = WeltaNiaRole.Event.other;
            } else {
                Log.w(TAG, "Ignoring unknown role event type: " + typeValue);
                return;
            }

            // Every field read from here on is required; a missing one jumps to the catch below
            // and skips the upload.
            final String serverID = roleInfo.getString("serverId");
            final String roleID = roleInfo.getString("roleId");
            @SuppressWarnings("unused")
            final String uid = roleInfo.getString("roleUid");
            final String roleLevel = roleInfo.getString("roleLevel");
            final String roleVip = roleInfo.getString("roleVip");
            final String roleName = roleInfo.getString("roleName");
            final String serverName = roleInfo.getString("serverName");
            final String partyID = roleInfo.getString("rolePartyId");
            final String partyName = roleInfo.getString("rolePartyName");
            final String rolePower = roleInfo.getString("rolePower");
            final String roleBalance = roleInfo.getString("balance");
            final String roleCreateTime = roleInfo.getString("roleCreateTime");
            Log.i(TAG, "Role upload request: type=" + typeValue
                    + ", event=" + roleEvent
                    + ", createTime=" + roleCreateTime);
            // Gender is always sent as unknown.
            WeltaNiaApi.getInstance().onUpRole(new WeltaNiaRole()
                    /*设置基础角色信息*/
                    .setRoleId(roleID)//角色id
                    .setRoleName(roleName)//角色名称
                    .setRoleLevel(roleLevel)//角色等级
                    .setServerId(serverID)//区服ID
                    .setServerName(serverName)//区服名称
                    /*设置其他角色信息*/
                    .setBalance(roleBalance)//游戏币余额
                    .setCreateTime(roleCreateTime)//角色创建时间
                    .setPartyId(partyID)//角色工会信息(军团ID)
                    .setPartyName(partyName)//军团名称信息
                    .setVipLevel(roleVip)//角色VIP等级
                    .setRolePower(rolePower)//角色战力
                    /*根据行为设置角色信息*/
                    .setRoleEvent(roleEvent)//角色行为事件
                    /*设置角色附加信息（可选）*/
                    .setReincarnation(roleVip)//设置角色附加转生信息
                    .setProfession(roleName)//设置角色附加角色职业信息
                    .setGender(WeltaNiaRole.Gender.unknown));//设置角色附加角色性别信息：unknown未知
        } catch (JSONException e) {
            // With no onUpRole call, onUpRoleFinished never fires for this request.
            Log.e(TAG, "Role upload skipped: invalid or missing field", e);
        }
    }

    /**
     * Type 1 opens ProtocolActivity and type 2 opens PrivacyActivity; any other type does nothing.
     * An empty url is replaced by a portal default, and a missing type or url key is only printed.
     * For example, {"type":2,"url":""} opens PrivacyActivity on the portal privacy page.
     */
    @Override
    public void agreement(String data) {
        try {
            JSONObject object = new JSONObject(data);
            final int type = object.getInt("type");
            final String pageUrl = object.getString("url");
            switch (type) {
                case 1: {
                    Intent intent = new Intent( mActivity, ProtocolActivity.class);
                    String url = pageUrl.equals("") ? "https://portal.example/privacy/user.html": pageUrl;
                    intent.putExtra("url",  url);
                    mActivity.startActivity(intent);
                    break;
                }
                case 2: {
                    Intent intent = new Intent( mActivity, PrivacyActivity.class);
                    String url = pageUrl.equals("") ? "https://portal.example/privacy/private.html": pageUrl;
                    intent.putExtra("url",  url);
                    mActivity.startActivity(intent);
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void exit() {
        // The outcome arrives in onExitFinished, which only shows a toast.
        WeltaNiaApi.getInstance().onExit();
    }

    /* 生命周期函数 */

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The SDK exit also runs when the host is destroyed, even if the game never called exit.
        WeltaNiaApi.getInstance().onExit();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the SDK sees the results of activities it started; this method always
        // returns true.
        WeltaNiaApi.getInstance().onActivityResult(requestCode, resultCode, data);
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle args) {
        super.onSaveInstanceState(args);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the SDK receives the answers to its permission requests.
        WeltaNiaApi.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public String getChannelName() {
        // Fixed channel name, added to the JSON of each successful login.
        return "qijiegm3";
    }

    private static final String TAG = "QJSDKWrapper";
}
