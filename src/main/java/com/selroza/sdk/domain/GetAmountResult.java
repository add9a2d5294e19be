/*
 * The data is nested as data, then uinfo, then the ptb and flb balances, both of which are
 * strings.
 */
package com.selroza.sdk.domain;

/**
 * The user's balances: ptb platform coins, flb welfare coins.
 */
public class GetAmountResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * uinfo starts as an empty UinfoBean, so getUinfo() is non-null unless it is replaced.
         * data itself has no default and may be null.
         */
        private UinfoBean uinfo = new UinfoBean();

        public UinfoBean getUinfo() {
            return uinfo;
        }
    }

    public static class UinfoBean {
        private String ptb;
        private String flb;

        public String getPtb() {
            return ptb;
        }

        public String getFlb() {
            return flb;
        }
    }
}
