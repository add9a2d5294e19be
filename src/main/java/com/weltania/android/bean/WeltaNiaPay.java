/*
 * Carries one purchase from the game through the aggregator and back. The game fills the product,
 * price, role and server fields, and WeltaNiaApi.onPay then copies extInfo into orderNum.
 * WeltaNiaApi keeps this same object as the current pay, and WeltaNiaChannel hands that very
 * object back in every onPayFinished result. All values are text as the game gives them; nothing
 * here checks or converts them.
 */
package com.weltania.android.bean;

/**
 * The game's order, as the game hands it to the aggregator; setters chain. The order number is
 * the aggregator's (WeltaNiaApi.onPay sets it); the role's level, VIP level, balance and party
 * are not given by the game's pay call.
 */
public class WeltaNiaPay {

    /**
     * Overwritten by WeltaNiaApi.onPay with extInfo before the order reaches the channel, so any
     * order number the game sets itself is lost.
     */
    private String orderNum;
    /**
     * The game's own order id; if it is not set before onPay, the order number becomes null.
     */
    private String extInfo;
    private String productId;
    private String productName;
    private String productDesc;
    private String productCount;
    /**
     * Kept as the game's text, for example "6.00" or "600"; no unit or format is enforced here.
     */
    private String productPrice;
    private String currencyName;
    private String exchangeRate;
    /**
     * Set by the game on each order; onPay does not fill it from WeltaNiaApi's current role.
     */
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String vipLevel;
    private String balance;
    private String partyName;
    private String serverId;
    private String serverName;

    public String getOrderNum() {
        return orderNum;
    }

    /**
     * Returns this, so calls can chain. onPay calls it on the caller's thread, before posting to
     * the main thread.
     */
    public WeltaNiaPay setOrderNum(String orderNum) {
        this.orderNum = orderNum;
        return this;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public WeltaNiaPay setExtInfo(String extInfo) {
        this.extInfo = extInfo;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public WeltaNiaPay setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getProductName() {
        return productName;
    }

    public WeltaNiaPay setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public WeltaNiaPay setProductDesc(String productDesc) {
        this.productDesc = productDesc;
        return this;
    }

    public WeltaNiaPay setProductCount(String productCount) {
        this.productCount = productCount;
        return this;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public WeltaNiaPay setProductPrice(String productPrice) {
        this.productPrice = productPrice;
        return this;
    }

    public WeltaNiaPay setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
        return this;
    }

    public WeltaNiaPay setExchangeRate(String exchangeRate) {
        this.exchangeRate = exchangeRate;
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public WeltaNiaPay setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public WeltaNiaPay setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public String getBalance() {
        return balance;
    }

    public String getPartyName() {
        return partyName;
    }

    public String getServerId() {
        return serverId;
    }

    public WeltaNiaPay setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public WeltaNiaPay setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }
}
