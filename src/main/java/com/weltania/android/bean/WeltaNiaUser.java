/*
 * Immutable pair of user id and login token; WeltaNiaChannel builds one on login and on account
 * switch, and passes null instead on a failed login.
 */
package com.weltania.android.bean;

/** The logged-in user that the aggregator hands to the game. */
public class WeltaNiaUser {

    private final String uid;
    private final String token;

    public WeltaNiaUser(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
