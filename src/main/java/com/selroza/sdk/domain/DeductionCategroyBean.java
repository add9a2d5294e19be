package com.selroza.sdk.domain;

/**
 * The coupon group of the cashier: how many coupons are usable, and the amount chosen.
 */
public class DeductionCategroyBean {

    private int canUserCount;
    private double money;

    public int getCanUserCount() {
        return canUserCount;
    }

    public double getMoney() {
        return money;
    }
}
