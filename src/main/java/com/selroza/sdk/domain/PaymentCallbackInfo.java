package com.selroza.sdk.domain;

/**
 * 充值回调实体类
 */
public class PaymentCallbackInfo {
    /**
     * There is no constructor. Unset strings stay null and money stays 0.0.
     */
    public String subUserName;//用户名
    public String msg;//消息
    public double money;//钱
}
