/*
 * A read-only page of bills. code is text, total_page bounds the paging, and data holds the rows.
 */
package com.selroza.sdk.domain;

import java.util.List;

/**
 * One page of the user's bills.
 */
public class ChargeRecordResult {

    private String code;
    private int total_page;
    /**
     * data has no default and is null unless something fills it.
     */
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public int getTotal_page() {
        return total_page;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One bill: d its date, paytype how it was paid, b the amount.
     */
    public static class DataBean {
        private String d;
        private String paytype;
        /**
         * b is a boxed Double, so it can be null, and unboxing it without a check throws
         * NullPointerException.
         */
        private Double b;

        public String getD() {
            return d;
        }

        public String getPaytype() {
            return paytype;
        }

        public Double getB() {
            return b;
        }
    }
}
