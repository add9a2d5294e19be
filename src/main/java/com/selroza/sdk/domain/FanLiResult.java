/*
 * A read-only reply with an int code, a message and one data object that holds the rebate text and
 * mode.
 */
package com.selroza.sdk.domain;

/**
 * The game's rebate rules: fanliMode 0 applied for by the user, 1 paid automatically.
 */
public class FanLiResult {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String fanliText;
        /**
         * An unset fanliMode reads as 0. Values other than 0 and 1 get no special handling here.
         */
        private int fanliMode;

        public String getFanliText() {
            return fanliText;
        }

        public int getFanliMode() {
            return fanliMode;
        }
    }
}
