/*
 * Wraps one page of claimed coupons with a code and a message. Its entries reuse
 * DealResult.DataBean, so both replies share one coupon shape.
 */
package com.selroza.sdk.domain;

import java.util.List;

/**
 * One page of the coupons the user has claimed.
 */
public class MyDeductionResult {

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
        private int now_page;
        private int total_page;
        /**
         * Each entry is a DealResult.DataBean, so a change to that class also changes how these
         * entries read.
         */
        private List<DealResult.DataBean> lists;

        public int getNow_page() {
            return now_page;
        }

        public int getTotal_page() {
            return total_page;
        }

        public List<DealResult.DataBean> getLists() {
            return lists;
        }
    }
}
