/*
 * Holds one game id as a string; it is null until set and is never checked.
 */
package com.almevio.wsdk.domain;

public class GameInfo {

    private String gameid;

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }
}
