/*
 * A mutable public pair of an integer channel id and its display name.
 */
package com.selroza.sdk.domain;

/**
 * One pay channel of the cashier: 1 platform coins, 2 Alipay, and so on.
 */
public class ChannelMessage {

    public int channelId;
    public String channelName;
}
