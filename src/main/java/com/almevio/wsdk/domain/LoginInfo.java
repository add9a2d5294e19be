/*
 * A mutable record filled field by field in WsdkManger.login on each successful SDK login and then
 * stored with UConstants.setLoginInfo. LoginOut replaces it with an empty instance.
 */
package com.almevio.wsdk.domain;

/** What the channel server's login is asked with. */
public class LoginInfo {

    private String loginUser;
    private String gameid;
    /**
     * Kept as an int, so an empty instance reports 0 here, not null.
     */
    private int age;
    private String channelName;
    /**
     * login always sets "android" here and an empty string in extrasparams.
     */
    private String phoneType;
    private String extrasparams;

    public String getLoginUser() {
        return loginUser;
    }

    public void setLoginUser(String loginUser) {
        this.loginUser = loginUser;
    }

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public String getExtrasparams() {
        return extrasparams;
    }

    public void setExtrasparams(String extrasparams) {
        this.extrasparams = extrasparams;
    }
}
