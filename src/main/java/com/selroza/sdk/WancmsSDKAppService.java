/*
 * Holds process-wide static state for the SDK: the current user, device, game, GM, update and role
 * records, the agent, game and app ids, the login flags and a logout listener. The record objects
 * are created when the class loads, so those fields are non-null until something assigns them,
 * while the ids, the dialog and the listener start null. Every field is public and mutable with no
 * synchronisation, so all readers share whatever value was written last.
 */
package com.selroza.sdk;

import android.app.Dialog;

import com.selroza.sdk.domain.DeviceMsg;
import com.selroza.sdk.domain.GMInfo;
import com.selroza.sdk.domain.GameInfo;
import com.selroza.sdk.domain.OnLogoutListener;
import com.selroza.sdk.domain.RoleData;
import com.selroza.sdk.domain.UpInfo;
import com.selroza.sdk.domain.WancmsUserInfo;

public class WancmsSDKAppService {

    public static WancmsUserInfo userinfo = new WancmsUserInfo();

    public static DeviceMsg dm = new DeviceMsg();

    public static Dialog mCacheDialog;

    public static GameInfo gameInfo = new GameInfo();


    public static boolean aiqu_android_id = false;

    public static boolean aiqu_translate_open = false;

    public static GMInfo gmInfo = new GMInfo();

    public static UpInfo upInfo = new UpInfo();

    public static RoleData roleData = new RoleData();

    public static String agentid, gameid, appid;


    public static boolean isHidFloat = false;

    /**
     * Whether the old float icon and side panel (FloatWindowManager, WindowHomePage) are shown after
     * login instead of the new ones: manifest meta-data Wancms_FloatPanel "old".
     */
    public static boolean oldFloatPanel = false;

    public static OnLogoutListener logoutlistener;
    /**
     * Initial login state: quick login and first login start true, logged-in starts false.
     */
    public static boolean isQuickLogin = true;
    public static boolean isFirstLogin = true;
    public static boolean isLogin = false;

    public static String referer= "http://www.gameportal.example";


}
