/*
 * Holds SDK-wide state in static fields: game, channel, login and user records, the server root
 * URL and a device id. init must run before any getter is used, because the records start as null;
 * it creates fresh records and then fills the game and channel records from the application's
 * manifest meta-data. The request code reads these shared records, and it joins endpoint paths
 * onto URL_BASE.
 */
package com.almevio.wsdk.Util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.almevio.wsdk.domain.ChannelInfo;
import com.almevio.wsdk.domain.GameInfo;
import com.almevio.wsdk.domain.LoginInfo;
import com.almevio.wsdk.domain.UserInfo;

public class UConstants {



    /**
     * These stay null until init runs. The getters below return these references directly, so
     * callers change the shared records in place.
     */
    private static GameInfo gameInfo;
    private static ChannelInfo channelInfo;
    private static LoginInfo loginInfo;
    private static UserInfo userInfo;


    /**
     * getConfig replaces this only when the meta-data holds a non-null Wsdk_UrlBase string.
     * Endpoint paths such as "login/index" are appended to it directly, so the value needs a
     * trailing slash.
     */
    public static String URL_BASE = "http://sdk-api.example/sdkstandard/"; // 根地址，设置 Wsdk_UrlBase 可改
    private static String WsdkImei = "";// 设备号

    // 初始化
    public static void init(Activity context) {

        // 之前的存储的信息都初始化
        loginInfo = new LoginInfo();
        userInfo = new UserInfo();

        // 初始化信息 渠道 角色信息 游戏信息
        gameInfo = new GameInfo();
        channelInfo = new ChannelInfo();
        // This must run after both records exist, because getConfig writes into gameInfo and
        // channelInfo without null checks.
        UConstants.getConfig(context);

        // 读取配置
        context.getSharedPreferences("Wsdk_config",Context.MODE_PRIVATE);
        // 获取设备号
        UConstants.setWsdkImei(Imei(context));


    }


    public static String getandroidId(Context context)
    {

        String androidId = Settings.System.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
        		Log.e("sdk androidid:",androidId);
        return "";
    }

    public static String Imei(Context context) {
        String deviceId = "";

        return deviceId;
    }


    public static String getWsdkImei() {
        return WsdkImei;
    }

    public static void setWsdkImei(String wsdkImei) {
        WsdkImei = wsdkImei;
    }


    public static GameInfo getGameInfo() {
        return gameInfo;
    }


    public static ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public static LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public static void setLoginInfo(LoginInfo loginInfo) {
        UConstants.loginInfo = loginInfo;
    }

    public static UserInfo getUserInfo() {
        return userInfo;

    }

    public static void setUserInfo(UserInfo user) {
        UConstants.userInfo = user;

    }


    /**
     * 从包名下获取配置信息
     * Get config.
     */


    public static void getConfig(Context ctx) {

        // Reads the meta-data bundle from this package's own ApplicationInfo. When there is no
        // bundle nothing changes, and when the lookup fails the error is only logged.
        PackageManager packageManager = ctx.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    ctx.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if (metaData != null) {
                // getInt gives 0 when Wsdk_GameId is missing or is not an integer, so the stored
                // game id then becomes "0".
                gameInfo.setGameid(metaData.getInt("Wsdk_GameId") + "");
                channelInfo.setChannelID("");
                channelInfo.setChannelName(metaData.getString("Wsdk_ChannelName"));
                if (metaData.getString("Wsdk_UrlBase") != null) {
                    URL_BASE = metaData.getString("Wsdk_UrlBase");
                }
                Log.e("Wsdk", gameInfo.getGameid() + "    " + channelInfo.getChannelID());

            }

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Wsdk", "gameid or ChannelId 获取失败");
            e.printStackTrace();
        }


    }

}
