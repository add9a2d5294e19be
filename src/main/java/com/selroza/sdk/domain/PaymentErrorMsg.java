/*
 * An error result whose constructor sets code, msg and money together; the fields are public and
 * not final, so they stay writable afterwards.
 */
package com.selroza.sdk.domain;

public class PaymentErrorMsg {
    public int code;
    public String msg;
    public double money;

    public PaymentErrorMsg(int code, String msg, double money) {
        this.code = code;
        this.msg = msg;
        this.money = money;
    }
}
