/*
 * A Serializable holder of order parameters: prices, payment type, server, role and product
 * details, ids and a signature. Every field is public, and all except discountMoney also have a
 * getter and setter, so writing a field directly or through its setter has the same effect.
 * discount and byDiscount start at 1.0, while every other numeric field starts at 0 and every
 * String at null. The class declares no serialVersionUID, so Java derives one from the class
 * shape; adding or changing fields changes it and breaks reading instances that were serialized
 * earlier.
 */
package com.selroza.sdk.domain;

import java.io.Serializable;

/**
 * 后台请求订单的参数bean
 */

public class OrderInfo implements Serializable {

    /**
     * No relation among originalPrice, realPrice and djqPrice is enforced; each is stored exactly
     * as given.
     */
    public double originalPrice;
    public double realPrice;
    public double djqPrice;
    public String payType;
    /**
     * A String, so no date format is checked here.
     */
    public String createTime;
    public String serverId;
    public String productName;
    public String productDesc;
    public String roleId;
    public String orderId;
    public String sign;

    /**
     * Starts at 1.0 rather than the numeric default 0. Since 1.0 is the identity for
     * multiplication, 30.0 * 1.0 stays 30.0, whereas 30.0 * 0 would give 0.
     */
    public double discount = 1.0;
    /**
     * Also starts at 1.0, and it is independent of discount: setting one leaves the other
     * unchanged.
     */
    public double byDiscount = 1.0;
    public double deductionFlb;

    /**
     * The name is spelled the same way in its getter and setter, so bean-style property lookup
     * sees the property as cpOderId.
     */
    public String cpOderId;
    public String attach;
    /**
     * Has no getter or setter and is left out of toString, so it can be read or written only by
     * direct field access.
     */
    public double discountMoney = 0;


    public String getAttach() {
        return attach;
    }

    public double getByDiscount() {
        return byDiscount;
    }

    public String getCpOderId() {
        return cpOderId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public double getDeductionFlb() {
        return deductionFlb;
    }

    public double getDiscount() {
        return discount;
    }

    public double getDjqPrice() {
        return djqPrice;
    }

    public String getOrderId() {
        return orderId;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public String getPayType() {
        return payType;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getProductName() {
        return productName;
    }

    public double getRealPrice() {
        return realPrice;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getSign() {
        return sign;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public void setByDiscount(double byDiscount) {
        this.byDiscount = byDiscount;
    }

    public void setCpOderId(String cpOderId) {
        this.cpOderId = cpOderId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDeductionFlb(double deductionFlb) {
        this.deductionFlb = deductionFlb;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setDjqPrice(double djqPrice) {
        this.djqPrice = djqPrice;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOriginalPrice(double originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setRealPrice(double realPrice) {
        this.realPrice = realPrice;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public String toString() {
        // Builds the text by plain concatenation and leaves out sign and discountMoney. A null
        // String field prints as null inside the quotes; for example, an unset payType gives
        // payType='null'.
        return "OrderInfo{" +
                "originalPrice=" + originalPrice +
                ", realPrice=" + realPrice +
                ", djqPrice=" + djqPrice +
                ", payType='" + payType + '\'' +
                ", createTime='" + createTime + '\'' +
                ", serverId='" + serverId + '\'' +
                ", productName='" + productName + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", roleId='" + roleId + '\'' +
                ", orderId='" + orderId + '\'' +
                ", discount=" + discount +
                ", byDiscount=" + byDiscount +
                ", deductionFlb=" + deductionFlb +
                ", cpOderId='" + cpOderId + '\'' +
                ", attach='" + attach + '\'' +
                '}';
    }
}
