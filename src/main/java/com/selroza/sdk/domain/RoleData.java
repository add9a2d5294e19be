/*
 * Holds a player's game, account, sub-account, server and role details, set one by one through the
 * setters, and formats them as a multi-line Chinese message with one labelled line per field.
 */
package com.selroza.sdk.domain;

public class RoleData {

    public String roleName;
    public String roleId;
    public String gameName;
    public String serverName;
    public String username;
    public String subUserName;
    public void setGameName(String gameName){
        this.gameName = gameName;
    }
    public void setRoleName(String roleName){
        this.roleName = roleName;
    }
    public void setRoleId(String roleId){
        this.roleId = roleId;
    }
    public void setServerName(String serverName){
        this.serverName = serverName;
    }
    public void setUserName(String username){
        this.username = username;
    }
    public void setSubUserName(String subUsername){
        this.subUserName = subUsername;
    }
    
    @Override
    public String toString() {
        // Fields never set are still printed, as the text "null", by string concatenation.
        return "您好，我玩的游戏是："+gameName+"(安卓版)" + "\n" +
                "游戏账号："+username + "\n" +
                "游戏小号："+subUserName + "\n" +
                "游戏区服："+serverName + "\n" +
                "角色名："+roleName + "\n" +
                "角色ID："+roleId;
    }
}
