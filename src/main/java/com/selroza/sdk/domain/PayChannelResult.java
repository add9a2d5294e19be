/*
 * Public fields only, with no logic: the three balances are doubles, and channels and coupons hold
 * ChannelMessage and DeductionInfo entries.
 */
package com.selroza.sdk.domain;

import java.util.List;

/**
 * The cashier's data for one order: its pay channels, the user's balances (ttb platform coins,
 * djq and ldydjq vouchers) and the user's coupons, each marked usable or not for this order.
 */
public class PayChannelResult {

    public double ttb;
    public double djq;
    public double ldydjq;
    public List<ChannelMessage> channels;
    public List<DeductionInfo> coupons;
}
