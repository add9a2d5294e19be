/*
 * A mutable bean pairing a channel id with a channel name. Both start null and are stored without
 * any check.
 */
package com.almevio.wsdk.domain;

public class ChannelInfo {

    private String channelID;
    private String channelName;

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }
}
