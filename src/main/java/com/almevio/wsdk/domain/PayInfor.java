/*
 * A mutable record of one purchase as the game describes it. openCharge copies only the server id,
 * role id, CP order id, description and extras into the cashier's order; the rest is carried to
 * the channel request.
 */
package com.almevio.wsdk.domain;

/** The order that the channel server is sent. */
public class PayInfor {

    /**
     * The cashier charges the amount from the server's order reply, not this float.
     */
    private float amount;
    /**
     * Defaults to 0 when the game leaves it unset.
     */
    private int count;
    /**
     * Copied unchanged, with roleId, into the cashier's order.
     */
    private String serverId;
    private String roleId;
    private String goodsID;
    private String goodsName;
    /**
     * The game's own order id. The cashier gets it as the CP order id, next to the server's order
     * id.
     */
    private String cpOrderID;
    /**
     * The cashier shows this description as the product name.
     */
    private String goodsdesc;
    /**
     * Passed through to the cashier as its attach value, unchanged.
     */
    private String extrasParams;
    private String serverName;
    private String roleName;
    /**
     * Levels and balance are kept as text, so no number format is enforced here.
     */
    private String userLevel;
    private String vipLevel;
    private String gameRoleBalance;
    private String partyName;

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getGoodsID() {
        return goodsID;
    }

    public void setGoodsID(String goodsID) {
        this.goodsID = goodsID;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    public String getGoodsdesc() {
        return goodsdesc;
    }

    public void setGoodsdesc(String goodsdesc) {
        this.goodsdesc = goodsdesc;
    }

    public String getExtrasParams() {
        return extrasParams;
    }

    public void setExtrasParams(String extrasParams) {
        this.extrasParams = extrasParams;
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

    public String getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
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
}
