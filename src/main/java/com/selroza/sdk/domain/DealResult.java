/*
 * A read-only reply with an int code, a message and the list of coupons. Each coupon carries its
 * money amounts and flags as they arrived.
 */
package com.selroza.sdk.domain;

import java.util.List;

/**
 * The coupons of the game that the user may claim.
 */
public class DealResult {

    private int code;
    private String msg;
    /**
     * data has no default and is null unless something fills it.
     */
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One coupon; end_time is in Unix seconds, is_get "1" once claimed.
     */
    public static class DataBean {
        private String id;
        private String name;
        private String type;
        /**
         * Both money amounts are strings, so callers must parse them before comparing or adding.
         */
        private String coupon_money;
        private String pay_money;
        /**
         * end_time is a string of seconds, so it is parsed and multiplied by 1000 before use with
         * Java millisecond time.
         */
        private String end_time;
        private String is_get;
        /**
         * The flags have mixed types: is_get and is_djq are strings, is_split and is_tx are ints,
         * and is_vip and unlimited are booleans. Each must be compared in its own type.
         */
        private String is_djq;
        private int is_split;
        private int is_tx;
        private boolean is_vip;
        private boolean unlimited;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getCoupon_money() {
            return coupon_money;
        }

        public String getPay_money() {
            return pay_money;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getIs_get() {
            return is_get;
        }

        public String getIs_djq() {
            return is_djq;
        }

        public int getIs_split() {
            return is_split;
        }

        public int getIs_tx() {
            return is_tx;
        }

        public boolean getIs_vip() {
            return is_vip;
        }

        public boolean isUnlimited() {
            return unlimited;
        }
    }
}
