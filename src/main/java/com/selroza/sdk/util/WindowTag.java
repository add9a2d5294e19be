/*
 * Names the SDK's floating windows.
 */
package com.selroza.sdk.util;

/**
 * Tags of the SDK's floating windows.
 */
public enum WindowTag {
    WINDOW_FLOAT, WINDOW_WANCMS_VIEW_FLOAT, WINDOW_WANCMS_VIEW_SPEED, WINDOW_GIFT_QUICKCOPY, WINDOW_SHARE_GAME;

    public String getTag() {
        // The tag is the constant's name in lower case: WINDOW_FLOAT gives window_float.
        return name().toLowerCase();
    }
}
