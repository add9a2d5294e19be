/*
 * A mutable record of the logged-in user. A fresh instance has a null username, which WsdkManger
 * reads as nobody logged in when it chooses between a login and a switch.
 */
package com.almevio.wsdk.domain;

/** The user that the channel server logged in. */
public class UserInfo {

    private String username;
    private String login_time;
    private String token;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setLogin_time(String login_time) {
        this.login_time = login_time;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // Prints all three fields, token included, and shows unset ones as "null".
        return "UserInfo{username=" + username + ", login_time=" + login_time + ", token=" + token + "}";
    }
}
