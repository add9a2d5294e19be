/*
 * One client instance, kept per application context, turns each SDK action into a single POST. A
 * public method gathers its fields with body or user, and post flattens them into a map for
 * HttpManager under the base address read from the manifest. The JSON reply then goes to one of
 * ResultCode's parse methods or is read by Gson into a typed result class. init has to run first,
 * because it fills the game, app and agent ids and the device data that most bodies read from
 * WancmsSDKAppService; the user-scoped calls also need a signed-in userinfo there.
 */
package com.selroza.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.selrelor.tools.network.HttpManager;
import com.selroza.sdk.WancmsSDKAppService;
import com.selroza.sdk.domain.ABCResult;
import com.selroza.sdk.domain.ActivityResult;
import com.selroza.sdk.domain.ChargeRecordResult;
import com.selroza.sdk.domain.CodeDataMsgResult;
import com.selroza.sdk.domain.DealResult;
import com.selroza.sdk.domain.DeviceMsg;
import com.selroza.sdk.domain.FanLiResult;
import com.selroza.sdk.domain.GMInfo;
import com.selroza.sdk.domain.GameInfo;
import com.selroza.sdk.domain.GetAmountResult;
import com.selroza.sdk.domain.GiftReceiveResult;
import com.selroza.sdk.domain.GiftResult;
import com.selroza.sdk.domain.GroupInfoResult;
import com.selroza.sdk.domain.HttpResult;
import com.selroza.sdk.domain.MainfragmentResult;
import com.selroza.sdk.domain.MessageDataResult;
import com.selroza.sdk.domain.MessageListResult;
import com.selroza.sdk.domain.MyDeductionResult;
import com.selroza.sdk.domain.MyGiftBean;
import com.selroza.sdk.domain.PayChannelResult;
import com.selroza.sdk.domain.RatabeListResult;
import com.selroza.sdk.domain.ResultCode;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK server's client. Each call posts a JSON body to one path under the base address of the
 * manifest setting "Wancms_UrlBase" (through HttpManager, gzip and the protocol codec) and reads
 * the reply. Calls block: the pages make them off the main thread. When the server gives no usable
 * reply, calls whose callers read the result unchecked return an empty result (code 0, message
 * null) and the others null.
 */
public class GetDataImpl {

    private static final String TAG = "GetDataImpl";
    /**
     * The one shared client; it is replaced when a call arrives with a different application
     * context.
     */
    private static GetDataImpl instance;
    private final Context ctx;
    private final Gson gson = new Gson();

    private GetDataImpl(Context context) {
        ctx = context;
    }

    public static synchronized GetDataImpl getInstance(Context context) {
        // Comparing application contexts lets every activity share one client, and synchronized
        // keeps two threads from building two.
        if (instance == null || instance.ctx != context.getApplicationContext()) {
            instance = new GetDataImpl(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The SDK's init (WsdkManger.init): the game's ids from the manifest meta-data (Wancms_GameId,
     * Wancms_AppId, Wancms_AgentId), the float panel it shows (Wancms_FloatPanel) and the device at
     * once; then, off the main thread, the game's switches from the server's init reply, set on the
     * main thread when they come, then onSuccess. Without a reply the defaults stay and onFailed runs.
     */
    public void init(final Runnable onSuccess, final Runnable onFailed) {
        // Manifest meta-data with a numeric android:value comes back as an Integer, so setting
        // turns it into its text, e.g. 1024 into "1024"; a missing key gives null.
        Bundle meta = metaData();
        WancmsSDKAppService.gameid = setting(meta, "Wancms_GameId");
        WancmsSDKAppService.appid = setting(meta, "Wancms_AppId");
        WancmsSDKAppService.agentid = setting(meta, "Wancms_AgentId");
        // Only the exact value old selects the old panel; a missing or different value leaves it
        // false.
        WancmsSDKAppService.oldFloatPanel = "old".equals(setting(meta, "Wancms_FloatPanel"));
        DeviceMsg dm = WancmsSDKAppService.dm;
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        dm.device = "android";
        dm.devicename = Build.MODEL;
        dm.deviceinfo = Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
        // Holds the pixel size as width*height, e.g. 1080*2340, in the current orientation.
        dm.dpi = metrics.widthPixels + "*" + metrics.heightPixels;
        NetworkInfo network = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Empty when there is no active network; any type other than Wi-Fi counts as mobile.
        dm.net_type = network == null ? "" : network.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        // A guess from the build fingerprint and model only.
        dm.isSimulator = Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator");
        // The keys go as they stand. A null id, such as one missing from the manifest, is left out
        // of the body, because JSONObject.put drops a key whose value is null.
        final JSONObject body = body("d", WancmsSDKAppService.gameid, "x", WancmsSDKAppService.appid,
                "f", WancmsSDKAppService.agentid, "c", dm.device, "s", dm.deviceinfo, "isSimulator", dm.isSimulator);
        // doInBackground runs the blocking post off the main thread, and onPostExecute runs on the
        // main thread, so the switches and both callbacks are handled there; AsyncTask's execute
        // is to be called from the main thread.
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                return post("init", body);
            }

            @Override
            protected void onPostExecute(JSONObject reply) {
                // A usable reply needs z equal to 1 and a c object. Anything else, no reply
                // included, keeps the defaults and runs onFailed.
                if (reply == null || reply.optInt("z") != 1 || reply.optJSONObject("c") == null) {
                    Log.e(TAG, "init: no switches from the server");
                    onFailed.run();
                    return;
                }
                try {
                    WancmsSDKAppService.gameInfo = gson.fromJson(reply.optJSONObject("c").toString(), GameInfo.class);
                    // gm is optional; without it any earlier gmInfo stays.
                    if (reply.optJSONObject("gm") != null) {
                        WancmsSDKAppService.gmInfo = gson.fromJson(reply.optJSONObject("gm").toString(), GMInfo.class);
                    }
                    // A reply without androidid switches the device id off, because optBoolean
                    // defaults to false.
                    WancmsSDKAppService.aiqu_android_id = reply.optBoolean("androidid");
                } catch (JsonParseException e) {
                    // gameInfo may already be replaced when the gm object fails to parse, and
                    // onFailed still runs.
                    Log.e(TAG, "init: " + e);
                    onFailed.run();
                    return;
                }
                onSuccess.run();
            }
        }.execute();
    }

    /**
     * Never returns null: an app without meta-data gets an empty Bundle, so setting can read it
     * unchecked.
     */
    private Bundle metaData() {
        try {
            Bundle meta = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta == null ? new Bundle() : meta;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    private static String setting(Bundle meta, String key) {
        Object value = meta.get(key);
        return value == null ? null : value.toString();
    }

    // ---- account ----

    /**
     * Account login with the user's request body (WancmsUserInfo.buildJson).
     */
    public ResultCode login(String json) {
        ResultCode rc = new ResultCode();
        JSONObject reply = post("login", parse(json));
        // Without a reply rc stays as constructed.
        if (reply != null) rc.parseLoginJson(reply);
        return rc;
    }

    public ResultCode register(String username, String password, String uniqueId) {
        ResultCode rc = new ResultCode();
        JSONObject reply = post("register", body("z", username, "b", password, "e", uniqueId,
                "c", WancmsSDKAppService.dm.device, "d", WancmsSDKAppService.gameid,
                "f", WancmsSDKAppService.agentid, "x", WancmsSDKAppService.appid));
        if (reply != null) rc.regJson(reply);
        return rc;
    }

    /**
     * A free user name for quick registration.
     */
    public ResultCode UserOneKeyRegister() {
        ResultCode rc = new ResultCode();
        JSONObject reply = post("onekeyregister", body("x", WancmsSDKAppService.appid, "d", WancmsSDKAppService.gameid));
        if (reply != null) rc.oneregJson(reply);
        return rc;
    }

    public ResultCode mobileRegister(String json) {
        ResultCode rc = new ResultCode();
        JSONObject reply = post("mobileregister", parse(json));
        if (reply != null) rc.parseLoginJson(reply);
        return rc;
    }

    /**
     * Sends an SMS code to the phone: c "4" to register or bind, "5" to reset the password, "7" to
     * unbind.
     */
    public ResultCode getIdentifyCode(String json) {
        ResultCode rc = new ResultCode();
        JSONObject reply = post("identifycode", parse(json));
        if (reply != null) rc.parseZBCJson(reply);
        return rc;
    }

    /**
     * Real-name verification; the reply's isRz says whether the account now counts as verified.
     */
    public ResultCode identify(String json) {
        ResultCode rc = new ResultCode();
        JSONObject reply = post("identify", parse(json));
        if (reply != null) {
            rc.parseIdCheckJson(reply);
            rc.data = rc.msg;  // the old panel's page shows data, the others msg
            // When the reply has no isRz, a code of 1 counts as verified.
            rc.isRz = reply.optBoolean("isRz", rc.code == 1);
        }
        return rc;
    }

    public HttpResult<Object> forgetPassword(String json) {
        // The TypeToken keeps the generic argument that erasure would lose, so Gson builds
        // HttpResult<Object> and not a raw type.
        return post("forgetpassword", parse(json), new TypeToken<HttpResult<Object>>() {}.getType());
    }

    public ABCResult changepassword(String oldPassword, String newPassword) {
        // user adds username and gameid, so this changes the password of the signed-in user.
        return post("changepassword", user("oldpassword", oldPassword, "newpassword", newPassword), ABCResult.class);
    }

    public ABCResult BindPhone(String phone, String code) {
        return post("bindphone", user("phone", phone, "code", code), ABCResult.class);
    }

    public CodeDataMsgResult phoneUnBind(String uid, String code) {
        return post("phoneunbind", user("uid", uid, "code", code), CodeDataMsgResult.class);
    }

    public MainfragmentResult getUserInfo() {
        return post("userinfo", user("appid", WancmsSDKAppService.appid), MainfragmentResult.class);
    }

    public GetAmountResult getHomeAmount() {
        return post("homeamount", user(), GetAmountResult.class);
    }

    // ---- sub-accounts ----

    public ResultCode gettrumpet(String json) {
        return trumpet("gettrumpet", parse(json));
    }

    public ResultCode addtrumpet(String json) {
        return trumpet("addtrumpet", parse(json));
    }

    /**
     * Renames one of the user's sub-accounts in this game; the reply lists them all.
     */
    public ResultCode updateTrumpetName(String subUsername, String nickname) {
        return trumpet("renametrumpet", body("z", WancmsSDKAppService.userinfo.username,
                "c", WancmsSDKAppService.gameid, "y", subUsername, "x", nickname));
    }

    /**
     * The sub-account calls share one reply shape, which parseTrumpetJson reads.
     */
    private ResultCode trumpet(String path, JSONObject body) {
        ResultCode rc = new ResultCode();
        JSONObject reply = post(path, body);
        if (reply != null) rc.parseTrumpetJson(reply);
        return rc;
    }

    public GroupInfoResult getGroupInfo() {
        return post("groupinfo", body("gameid", WancmsSDKAppService.gameid), GroupInfoResult.class);
    }

    // ---- panels ----

    public ActivityResult getActivityList(String page) {
        return post("activitylist", body("gameid", WancmsSDKAppService.gameid, "page", page), ActivityResult.class);
    }

    public HttpResult<MessageDataResult> getListNews(String page) {
        return post("listnews", user("page", page), new TypeToken<HttpResult<MessageDataResult>>() {}.getType());
    }

    public MessageListResult getMessageList(String page) {
        return post("messagelist", user("page", page), MessageListResult.class);
    }

    public ChargeRecordResult ChargeRecord(String page) {
        return post("chargerecord", user("page", page), ChargeRecordResult.class);
    }

    public DealResult getDeductionList() {
        DealResult result = post("deductionlist", user(), DealResult.class);
        return result == null ? new DealResult() : result;
    }

    public MyDeductionResult MyDeduction(String page) {
        MyDeductionResult result = post("mydeduction", user("page", page), MyDeductionResult.class);
        return result == null ? new MyDeductionResult() : result;
    }

    public ResultCode getVoucher(String username, String couponId, String uniqueId) {
        return codeDataMsg("voucher", body("username", username, "gameid", WancmsSDKAppService.gameid,
                "couponid", couponId, "imei", uniqueId));
    }

    /**
     * Orders platform coins paid by WeChat; data is the pay page's address.
     */
    public ResultCode PtbWxpay(String type, double amount, String username, String agentid, String orderId,
                               String appid, String uniqueId, String productName) {
        return codeDataMsg("ptbwxpay", ptbOrder(type, amount, username, agentid, orderId, appid, uniqueId, productName));
    }

    public ResultCode ptbAlipayH5(String type, double amount, String username, String agentid, String orderId,
                                  String appid, String uniqueId, String productName) {
        return codeDataMsg("ptbalipayh5", ptbOrder(type, amount, username, agentid, orderId, appid, uniqueId, productName));
    }

    private JSONObject ptbOrder(String type, double amount, String username, String agentid, String orderId,
                                String appid, String uniqueId, String productName) {
        // amount goes as a JSON number. A NaN or infinite amount makes body stop, which leaves out
        // amount and every later key.
        return body("type", type, "amount", amount, "username", username, "agentid", agentid, "orderid", orderId,
                "appid", appid, "imei", uniqueId, "productname", productName, "gameid", WancmsSDKAppService.gameid);
    }

    /**
     * Shared by calls whose reply carries code, data and msg, which parseCodeDataMsgJson reads.
     */
    private ResultCode codeDataMsg(String path, JSONObject body) {
        ResultCode rc = new ResultCode();
        JSONObject reply = post(path, body);
        if (reply != null) rc.parseCodeDataMsgJson(reply);
        return rc;
    }

    public GiftResult GetGiftDatas(String subUsername, int type) {
        // Defaults to page "1".
        return GetGiftDatas(subUsername, type, "1");
    }

    public GiftResult GetGiftDatas(String subUsername, int type, String page) {
        // type goes as a number, and page stays text.
        return post("giftlist", user("xiaohao", subUsername, "type", type, "page", page), GiftResult.class);
    }

    public GiftReceiveResult GetGiftReceive(String giftId, String gameid) {
        // Takes the game from its argument, unlike the other gift calls, and the sub-account from
        // the session.
        return post("giftreceive", body("username", WancmsSDKAppService.userinfo.username, "gameid", gameid,
                "xiaohao", WancmsSDKAppService.userinfo.subUsername, "giftid", giftId), GiftReceiveResult.class);
    }

    /**
     * Claims every gift of the game that the sub-account has not claimed yet.
     */
    public HttpResult<Object> getAllCode() {
        return post("allcode", user("xiaohao", WancmsSDKAppService.userinfo.subUsername),
                new TypeToken<HttpResult<Object>>() {}.getType());
    }

    public HttpResult<List<MyGiftBean>> getMyGiftLists(String subUsername) {
        return post("mygifts", user("xiaohao", subUsername), new TypeToken<HttpResult<List<MyGiftBean>>>() {}.getType());
    }

    public FanLiResult getFanliText() {
        FanLiResult result = post("fanlitext", body("gameid", WancmsSDKAppService.gameid), FanLiResult.class);
        return result == null ? new FanLiResult() : result;
    }

    /**
     * select 0: the charges that may be claimed; 1: the claims sent.
     */
    public RatabeListResult fanliList(int select) {
        return post("fanlilist", user("select", select), RatabeListResult.class);
    }

    public ABCResult SumbitFanli(String time, String amount, String serverName, String roleId, String roleName,
                                 String remark, String xiaohao) {
        return post("fanlisubmit", user("time", time, "amount", amount, "servername", serverName, "roleid", roleId,
                "rolename", roleName, "remark", remark, "xiaohao", xiaohao), ABCResult.class);
    }

    // ---- cashier ----

    /**
     * The cashier's data for the channel's order: pay channels, balances and the user's coupons.
     */
    public HttpResult<PayChannelResult> getPayChannels(String orderId) {
        return post("paychannels", user("orderid", orderId), new TypeToken<HttpResult<PayChannelResult>>() {}.getType());
    }

    /**
     * Pays the order with a channel of PayType and a coupon ("" for none): balances are spent at
     * once (code 1); for Alipay and WeChat data is the H5 pay page's address.
     */
    public ResultCode pay(String orderId, int payType, String couponId) {
        // The sub-account comes from the session, so userinfo.subUsername must be set before
        // paying.
        return codeDataMsg("pay", user("orderid", orderId, "paytype", payType, "couponid", couponId,
                "xiaohao", WancmsSDKAppService.userinfo.subUsername));
    }

    /**
     * Whether the order is paid (code 1).
     */
    public ResultCode payQuery(String orderId) {
        return codeDataMsg("payquery", user("orderid", orderId));
    }

    // ---- transport ----

    private static JSONObject parse(String json) {
        try {
            // A null or malformed string becomes an empty object, so the request still goes out,
            // with no fields.
            return new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }

    private static JSONObject body(Object... keysAndValues) {
        JSONObject body = new JSONObject();
        try {
            // Arguments come as key, value pairs with String keys. An odd count throws
            // ArrayIndexOutOfBoundsException and a key that is not a String throws
            // ClassCastException; neither is caught. A null value leaves its key out.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                body.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            // The JSONException comes from a NaN or infinite number. The loop stops there, so the
            // pairs before it stay and the rest are dropped.
            Log.e(TAG, "body: " + e);
        }
        return body;
    }

    /**
     * A body for the signed-in user in this game, with the given pairs.
     */
    private static JSONObject user(Object... keysAndValues) {
        JSONObject body = body(keysAndValues);
        try {
            // These two are added after the given pairs, so they always override a key of the same
            // name. userinfo must be set, or this throws NullPointerException.
            body.put("username", WancmsSDKAppService.userinfo.username).put("gameid", WancmsSDKAppService.gameid);
        } catch (JSONException e) {
            Log.e(TAG, "body: " + e);
        }
        return body;
    }

    /**
     * The reply of the path as JSON, or null when the server is unreachable or answers no JSON.
     */
    private JSONObject post(String path, JSONObject body) {
        // The base is read from the manifest on every call, and path is appended as it stands, so
        // the base must end with its own separator.
        String url = setting(metaData(), "Wancms_UrlBase") + path;
        try {
            Map<String, Object> params = new HashMap<>();
            // Copies the top-level keys into a flat map for HttpManager; nested JSONObject or
            // JSONArray values stay as objects.
            for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, body.get(key));
            }
            String reply = HttpManager.getRequestResult(url, params, null, true);
            return reply == null ? null : new JSONObject(reply);
        } catch (IOException | JSONException e) {
            Log.e(TAG, url + ": " + e);
            return null;
        }
    }

    private <T> T post(String path, JSONObject body, Type type) {
        JSONObject reply = post(path, body);
        try {
            // Goes through text because Gson reads strings, not org.json objects. A reply whose
            // fields don't fit type gives null and is logged with the path.
            return reply == null ? null : gson.fromJson(reply.toString(), type);
        } catch (JsonParseException e) {
            Log.e(TAG, path + ": " + e);
            return null;
        }
    }
}
