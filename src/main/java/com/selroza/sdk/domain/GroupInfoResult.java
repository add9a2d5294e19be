/*
 * An a/b/c reply in which a is a string, as in ABCResult. c holds the game's page link and QR code
 * picture.
 */
package com.selroza.sdk.domain;

/**
 * The game's share settings: its page and QR code picture.
 */
public class GroupInfoResult {

    private String a;
    private String b;
    /**
     * c has no default, so both of its getters need a null check on c first.
     */
    private CBean c;

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    public CBean getC() {
        return c;
    }

    public static class CBean {
        private String gameurl;
        private String qrcode;

        public String getGameurl() {
            return gameurl;
        }

        public String getQrcode() {
            return qrcode;
        }
    }
}
