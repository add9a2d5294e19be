/*
 * Plain public fields. Unset booleans read as false, meaning off, and unset strings read as null.
 */
package com.selroza.sdk.domain;

/**
 * The game's switches from the SDK server's init reply, and its share settings.
 */
public class GameInfo {

    public boolean cancellation_show;
    public boolean haveCoupon;
    public boolean haveGift;
    public boolean is_hw;
    public boolean toolboxTranslateEnabled;
    public boolean toolboxSpeedEnabled;
    public boolean toolboxClickEnabled;
    public boolean toolboxRecordEnabled;
    public String sdkXfcIcon;
    public String shareGameUrl;
    public String shareGameImage;
}
