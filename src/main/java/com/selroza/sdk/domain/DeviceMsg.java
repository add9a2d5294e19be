/*
 * Public mutable fields. The strings default to "" so they are non-null until assigned, and
 * isSimulator defaults to false.
 */
package com.selroza.sdk.domain;

/**
 * The device, as the SDK server's requests describe it; filled by the SDK init.
 */
public class DeviceMsg {

    public String device = "";
    public String deviceinfo = "";
    public String devicename = "";
    public String dpi = "";
    public String net_type = "";
    public boolean isSimulator;
}
