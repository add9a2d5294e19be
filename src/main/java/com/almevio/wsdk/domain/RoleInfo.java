/*
 * A mutable record of one game role; every field is a string that defaults to null.
 * WsdkManger.setRoleInfo copies the server name, role name and role id into the SDK's shared
 * RoleData at once, then hands the whole object to the channel upload on a new thread. That thread
 * reads it after setRoleInfo returns, so the game should not change the object once it has been
 * passed in.
 */
package com.almevio.wsdk.domain;

/** The role that the channel server is sent. */
public class RoleInfo {

    private String serverId;
    /**
     * Together with roleName and roleId, these are the only fields setRoleInfo reads itself; the
     * others reach only the upload.
     */
    private String serverName;
    private String roleName;
    private String roleId;
    /**
     * Level, creation time, power, VIP level and balance are all text, so no parsing happens here
     * and any format the game uses passes through unchanged.
     */
    private String roleLevel;
    private String roleCreateTime;
    private String profession;
    private String professionId;
    /**
     * Gender is text too, so no set of allowed values is enforced here.
     */
    private String gameRoleGender;
    private String gameRolePower;
    private String vipLevel;
    private String gameRoleBalance;
    private String partyName;
    /**
     * The party id, name and the role's party rank are separate strings, and nothing here checks
     * that they agree.
     */
    private String partyId;
    private String partyRoleName;
    private String partyRoleId;
    /**
     * One string; no list structure is imposed by this class.
     */
    private String friendlist;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getProfessionId() {
        return professionId;
    }

    public void setProfessionId(String professionId) {
        this.professionId = professionId;
    }

    public String getGameRoleGender() {
        return gameRoleGender;
    }

    public void setGameRoleGender(String gameRoleGender) {
        this.gameRoleGender = gameRoleGender;
    }

    public String getGameRolePower() {
        return gameRolePower;
    }

    public void setGameRolePower(String gameRolePower) {
        this.gameRolePower = gameRolePower;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getGameRoleBalance() {
        return gameRoleBalance;
    }

    public void setGameRoleBalance(String gameRoleBalance) {
        this.gameRoleBalance = gameRoleBalance;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getPartyId() {
        return partyId;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public String getPartyRoleName() {
        return partyRoleName;
    }

    public void setPartyRoleName(String partyRoleName) {
        this.partyRoleName = partyRoleName;
    }

    public String getPartyRoleId() {
        return partyRoleId;
    }

    public void setPartyRoleId(String partyRoleId) {
        this.partyRoleId = partyRoleId;
    }

    public String getFriendlist() {
        return friendlist;
    }

    public void setFriendlist(String friendlist) {
        this.friendlist = friendlist;
    }
}
