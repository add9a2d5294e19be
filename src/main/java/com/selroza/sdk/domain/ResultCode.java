/*
 * Holds the fields of a parsed server reply and fills them from a JSONObject, with one parse
 * method per reply layout. Each layout maps its own keys onto the shared fields, so code, for
 * example, comes from "code", "a" or "z" depending on which method is called. Missing or JSON-null
 * keys get defaults (0, "" or -1), and a JSONException is printed and swallowed, leaving the
 * fields read before it set. Fields the chosen method does not touch keep their earlier values, so
 * one instance can mix results from several calls.
 */
package com.selroza.sdk.domain;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultCode implements JsonParseInterface {
    public int code;
    public String data;
    public String username;
    public String password;
    public String sign;
    public String phone;
    public String avatar;
    public long logintime;
    public String msg;
    public String severid;
    public int age;
    public boolean isRz;
    public String url;
    /**
     * Filled by parseTrumpetJson with only code and msg; the list entries from that reply go to
     * mdatas instead.
     */
    public TrumpetResult datas = new  TrumpetResult();
    /**
     * Never cleared, so each parseTrumpetJson call on the same instance appends again and a second
     * parse doubles the list.
     */
    public List<TrumpetResult.DataBean> mdatas = new ArrayList<>();
    public String token;

    @Override
    public JSONObject buildJson(Context context) {
        return null;
    }

    public void parseCodeDataMsgJson(JSONObject json){
        try {
            // isNull is true both for a missing key and for JSON null; a present but non-numeric
            // value makes getInt throw, which skips every later line in the method.
            this.code = json.isNull("code") ? 0 : json.getInt("code");
            this.data = json.isNull("data") ? "" : json.getString("data");
            this.msg = json.isNull("msg") ? "" : json.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void parseIdCheckJson(JSONObject json){
        try {
            this.code = json.isNull("z") ? 0 : json.getInt("z");
            this.msg = json.isNull("b") ? "" : json.getString("b");
            // A missing age gives -1 rather than 0, so a real age of 0 can be told apart from no
            // value.
            this.age = json.isNull("c") ? -1 : json.getInt("c");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void parseABCJson(JSONObject json){
        try {
            this.code = json.isNull("a") ? 0 : json.getInt("a");
            this.msg = json.isNull("b") ? "" : json.getString("b");
            this.data = json.isNull("c") ? "" : json.getString("c");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void parseZBCJson(JSONObject json){
        try {
            this.code = json.isNull("z") ? 0 : json.getInt("z");
            this.msg = json.isNull("b") ? "" : json.getString("b");
            this.data = json.isNull("c") ? "" : json.getString("c");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parseTTBTwoJson(JSONObject json){
        try {
            this.code = json.isNull("z") ? 0 : json.getInt("z");
            this.data = json.isNull("b") ? "" : json.getString("b");
            this.msg = json.isNull("c") ? "" : json.getString("c");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void oneregJson(JSONObject json){
        try {
            this.code = json.isNull("z") ? 0 : json.getInt("z");
            this.username = json.isNull("b") ? "" : json.getString("b");
            this.msg = json.isNull("c") ? "" : json.getString("c");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void loginoutJson(JSONObject json){
        try {
            this.code = json.isNull("z") ? 0 : json.getInt("z");
            this.msg = json.isNull("b") ? "" : json.getString("b");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void regJson(JSONObject json){
        try {
            this.code = json.isNull("z") ? 0 : json.getInt("z");
            this.username=json.isNull("b")?"":json.getString("b");
            this.password=json.isNull("c")?"":json.getString("c");
            this.msg=json.isNull("d")?"":json.getString("d");
            this.sign=json.isNull("d")?"":json.getString("d");
            // optLong returns the default 0 instead of throwing when "e" cannot be read as a
            // number, so this line cannot end the parse early.
            this.logintime=json.isNull("e")?0:json.optLong("e",0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void parseJson(JSONObject json) {
        try {
            this.code = json.isNull("z") ? 0 : json.getInt("z");
            this.username=json.isNull("b") ? "" : json.getString("b");
            this.password=json.isNull("c") ? "" : json.getString("c");
            this.sign=json.isNull("d") ? "" : json.getString("d");
            // The null and "" checks come before getLong, so a missing or empty time gives 0 rather
            // than an error.
            this.logintime = json.isNull("e") || "".equals(json.getString("e")) ? 0 : json.getLong("e");
            this.msg=json.isNull("f") ? "" : json.getString("f");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void parseLoginJson(JSONObject json) {
        try {
            this.code = json.isNull("z") ? 0 : json.getInt("z");
            this.username=json.isNull("b") ? "" : json.getString("b");
            this.password=json.isNull("c") ? "" : json.getString("c");
            // When "c" is missing or empty the token is used as the password, e.g.
            // {"z":1,"b":"u","token":"abc"} leaves password and token both "abc".
            if("".equals(password)){
                this.password=json.isNull("token") ? "" : json.getString("token");
            }
            this.token = json.isNull("token") ? "" : json.getString("token");
            this.sign=json.isNull("d") ? "" : json.getString("d");
            // Defaults here are -1 for age and false for isRz when the keys are absent.
            this.age=json.isNull("age") ? -1 : json.getInt("age");
            this.isRz=json.isNull("isRz") ? false : json.getBoolean("isRz");
            this.severid=json.isNull("sid") ? "" : json.getString("sid");
            this.phone=json.isNull("mobile") ? "" : json.getString("mobile");
            this.avatar=json.isNull("avatar") ? "" : json.getString("avatar");
            this.logintime = json.isNull("e") || "".equals(json.getString("e")) ? 0 : json.getLong("e");
            this.msg=json.isNull("x") ? "" : json.getString("x");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parseNoticeBoardJson(JSONObject json){
        try {
            this.code = json.isNull("code") ? 0 : json.getInt("code");
            this.data = json.isNull("data") ? "" : json.getString("data");
            this.msg = json.isNull("msg") ? "" : json.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other parsers this one uses getString and getJSONArray, which throw on a missing
     * key: a missing "code" stops before anything is set, and a bad entry at index 2 leaves
     * entries 0 and 1 already in mdatas.
     */
    public void parseTrumpetJson(JSONObject jsonObject){
        try {
             this.datas.setCode(jsonObject.getString("code"));
             this.datas.setMsg(jsonObject.getString("msg"));
            JSONArray jsonArray = jsonObject.getJSONArray("data");
             for ( int i = 0; i < jsonArray.length(); i++){
                  JSONObject object=jsonArray.getJSONObject(i);
                  TrumpetResult.DataBean dataBean=new TrumpetResult.DataBean();
                  dataBean.setUsername(object.getString("username"));
                  dataBean.setNickname(object.getString("nickname"));
                  dataBean.setSign(object.getString("sign"));
                  dataBean.setLogin_time(object.getString("login_time"));
                  // optString gives "" for a missing uid, so only this field of an entry can be
                  // absent without ending the loop.
                  dataBean.setUid(object.optString("uid"));
                  mdatas.add(dataBean);

             }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void parseVisitorBindingJson(JSONObject json){
        try {
            this.code = json.isNull("z") ? 0 : json.getInt("z");
            this.username=json.isNull("b") ? "" : json.getString("b");
            this.password=json.isNull("c") ? "" : json.getString("c");
            this.msg=json.isNull("d") ? "" : json.getString("d");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getShotName() {
        return null;
    }

    @Override
    public String toString() {
        return "ResultCode{" +
                "code=" + code +
                ", data='" + data + '\'' +
                ", username='" + username + '\'' +
                ", password='" + password + '\'' +
                ", sign='" + sign + '\'' +
                ", phone='" + phone + '\'' +
                ", logintime=" + logintime +
                ", msg='" + msg + '\'' +
                ", severid='" + severid + '\'' +
                ", age=" + age +
                ", isRz=" + isRz +
                ", url='" + url + '\'' +
                ", datas=" + datas +
                ", mdatas=" + mdatas +
                ", token=" + token +
                '}';
    }
}
