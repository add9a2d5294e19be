/*
 * Payment-type codes as static final int constants. As compile-time constants they are inlined
 * into calling classes, so changing a value takes effect in those classes only after they are
 * recompiled.
 */
package com.selroza.sdk.domain;

public class PayType {
    //平台币
    public static final int PTB = 1;
    public static final int ALH_WX = 3;
    public static final int ALH_ZFB = 2;
    //代金券
    public static final int DJQ = 4;
    public static final int LDYDJQ = 9;
    //微信和支付宝
    public static final int WX_H5 = 5;
    public static final int ZFB = 6;
    public static final int ZFB_H5 = 7;
    //二维码
    public static final int QR_CODE = 8;

}
