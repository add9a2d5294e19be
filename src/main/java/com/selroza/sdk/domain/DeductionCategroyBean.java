/*
 * A mutable pair; unlike the reply types it has setters, so the usable count and the chosen amount
 * can be updated in place.
 */
package com.selroza.sdk.domain;

/**
 * The coupon group of the cashier: how many coupons are usable, and the amount chosen.
 */
public class DeductionCategroyBean {

    private int canUserCount;
    /**
     * money is a double, so sums carry binary rounding; for example, 0.1 + 0.2 gives
     * 0.30000000000000004.
     */
    private double money;

    public int getCanUserCount() {
        return canUserCount;
    }

    public void setCanUserCount(int canUserCount) {
        this.canUserCount = canUserCount;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }
}
