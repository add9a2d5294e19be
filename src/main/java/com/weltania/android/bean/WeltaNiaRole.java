/*
 * Describes the game's character for a role upload. The game fills it, and WeltaNiaApi.onUpRole
 * stores it as the current role on the main thread and passes it to the channel.
 * WeltaNiaChannel.onUpRoleSuccess reports that stored instance back to the game. Because one
 * instance is shared, changing it after the upload also changes what the later result carries.
 * Numeric facts such as level, power and balance are kept as text.
 */
package com.weltania.android.bean;

/** The game's role, as the game uploads it; setters chain. */
public class WeltaNiaRole {

    /**
     * Tells the channel why the role is being uploaded; there is no default, so the field is null
     * until setRoleEvent is called.
     */
    public enum Event { create, online, offline, levelUp, other }

    /**
     * Holds a single value, so setGender can record only unknown.
     */
    public enum Gender { unknown }

    private Event roleEvent;
    private String roleId;
    private String roleName;
    /**
     * Text such as "35"; nothing here checks that it is a number.
     */
    private String roleLevel;
    private String serverId;
    private String serverName;
    private String balance;
    /**
     * Text in whatever form the game passes; nothing here parses it.
     */
    private String createTime;
    private String partyId;
    private String partyName;
    private String vipLevel;
    private String rolePower;
    private String reincarnation;
    private String profession;
    /**
     * Null unless setGender is called.
     */
    private Gender gender;

    public Event getRoleEvent() {
        return roleEvent;
    }

    public WeltaNiaRole setRoleEvent(Event roleEvent) {
        this.roleEvent = roleEvent;
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public WeltaNiaRole setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public WeltaNiaRole setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public WeltaNiaRole setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public WeltaNiaRole setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public WeltaNiaRole setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public String getBalance() {
        return balance;
    }

    public WeltaNiaRole setBalance(String balance) {
        this.balance = balance;
        return this;
    }

    public String getCreateTime() {
        return createTime;
    }

    public WeltaNiaRole setCreateTime(String createTime) {
        this.createTime = createTime;
        return this;
    }

    public String getPartyId() {
        return partyId;
    }

    public WeltaNiaRole setPartyId(String partyId) {
        this.partyId = partyId;
        return this;
    }

    public String getPartyName() {
        return partyName;
    }

    public WeltaNiaRole setPartyName(String partyName) {
        this.partyName = partyName;
        return this;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public WeltaNiaRole setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
        return this;
    }

    public String getRolePower() {
        return rolePower;
    }

    public WeltaNiaRole setRolePower(String rolePower) {
        this.rolePower = rolePower;
        return this;
    }

    public WeltaNiaRole setReincarnation(String reincarnation) {
        this.reincarnation = reincarnation;
        return this;
    }

    public String getProfession() {
        return profession;
    }

    public WeltaNiaRole setProfession(String profession) {
        this.profession = profession;
        return this;
    }

    public WeltaNiaRole setGender(Gender gender) {
        this.gender = gender;
        return this;
    }
}
