/*
 * One coupon row with a single mutable flag, select. Every other field is read-only.
 */
package com.selroza.sdk.domain;

/**
 * One coupon the user holds, as the cashier lists it: av "1" when usable for this order, end_time
 * in Unix seconds, av_time its end as text.
 */
public class DeductionInfo {

    private String id;
    private String av;
    /**
     * select is the only field with a setter. It starts as false and can be toggled in place.
     */
    private boolean select;
    private String type;
    private String coupon_name;
    private String coupon_money;
    private String pay_money;
    /**
     * is_split is an int here, while the other flags are strings.
     */
    private int is_split;
    /**
     * end_time and av_time describe the same end; end_time is the one to use for arithmetic.
     */
    private String end_time;
    private String av_time;

    public String getId() {
        return id;
    }

    public String getAv() {
        return av;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getType() {
        return type;
    }

    public String getCoupon_name() {
        return coupon_name;
    }

    public String getCoupon_money() {
        return coupon_money;
    }

    public String getPay_money() {
        return pay_money;
    }

    public int getIs_split() {
        return is_split;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getAv_time() {
        return av_time;
    }
}
