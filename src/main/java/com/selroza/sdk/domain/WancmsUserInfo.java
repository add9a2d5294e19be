/*
 * Holds the current user's account state with empty-string and -1 defaults, and builds the JSON
 * request bodies sent for login, phone identification and visitor binding. buildJson merges these
 * fields with static app and device values from WancmsSDKAppService and the app version code. It
 * also sends a stored logout record and then removes it from SaveUserInfoManager, so that record
 * goes out once.
 */
package com.selroza.sdk.domain;

import android.content.Context;
import android.util.Log;

import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.util.AppUtil;
import com.selroza.sdk.util.DeviceIdentifierPolicy;
import com.selroza.sdk.util.SaveUserInfoManager;

import org.json.JSONException;
import org.json.JSONObject;

public class WancmsUserInfo {

    public String uid = "";
    public String username = "";
    public String phone = "";
    public String password = "";
    public String identifycode = "";
    public String avatar = "";
    public String subUsername = "";
    public String channel_name = "";
    //渠道默认都是-1
    public double djq = -1;
    public double ttb = -1;
    public double flb = -1;
    public double ldydjq = -1;
    public int age = -1;
    public boolean isRz = false;
    public String sign;
    public long logintime;
    public String token = "";

    /**
     * Returns the object even after a JSONException, so it may be only partly filled.
     */
    public JSONObject buildJson(Context context) {
        JSONObject object = new JSONObject();
        try {
            object.put("z", username);
            String plainPassword;
            // password must not be null here, since a NullPointerException is not caught below. A
            // value longer than 18 characters is sent as a token, e.g. 20 characters give tk=that
            // value and b=""; 12 characters, or exactly 18, give tk="" and b=password.
            if (password.length() > 18) {
                object.put("tk", password);//渠道返回的token保存字段。
                plainPassword = "";
            } else {
                object.put("tk", "");
                plainPassword = password;
            }
            object.put("b", plainPassword);
            object.put("c", WancmsSDKAppService.dm.device);
            object.put("d", WancmsSDKAppService.gameid);
            object.put("e", AppUtil.getUniqueId(context));
            object.put("isSimulator", WancmsSDKAppService.dm.isSimulator);
            object.put("f", WancmsSDKAppService.agentid);
            object.put("x", WancmsSDKAppService.appid);
            object.put("i", identifycode);
            object.put("vs", getAppVersionCode(context));
            object.put("o", WancmsSDKAppService.dm.dpi);
            object.put("p", WancmsSDKAppService.dm.devicename);
            object.put("q", WancmsSDKAppService.dm.net_type);
            object.put("s", WancmsSDKAppService.dm.deviceinfo);

            //上传注销账号信息
            String logout_time = SaveUserInfoManager.getInstance(context).get("logout_time");
            if (logout_time != null && !logout_time.equals("")) {
                // The stored value is a JSON string with username and time; if it does not parse,
                // the JSONException skips the later puts and the removal, so the record stays for
                // the next call.
                JSONObject logout_json = new JSONObject(logout_time);
                object.put("t", logout_json.get("username"));
                object.put("u", logout_json.get("time"));
            }

            DeviceIdentifierPolicy.putAndroidIdIfEnabled(object, context);

            // Removed only after its values were put, so the logout record is sent once.
            SaveUserInfoManager.getInstance(context).remove("logout_time");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public JSONObject buildIdentifyJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("b", phone);
            object.put("z", WancmsSDKAppService.appid);
            object.put("c", "4");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }


    public JSONObject buildVisitorBindingJson(Context context) {
        JSONObject object = new JSONObject();
        try {
            object.put("k", AppUtil.getUniqueId(context));
            object.put("i", identifycode);
            object.put("h", phone);
            object.put("u", username);
            object.put("j", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public static String getAppVersionCode(Context context){
        int versionCode = 0;
        try{
            //获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch(Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        // Returns "0" when the package lookup fails.
        return versionCode + "";
    }


    public String getUsername() {
        return username;
    }

    public boolean isRz() {
        return isRz;
    }

    public void setRz(boolean rz) {
        isRz = rz;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
