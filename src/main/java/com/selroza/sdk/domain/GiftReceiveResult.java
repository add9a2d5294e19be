/*
 * A read-only reply whose flag a is an int, unlike the string a of ABCResult.
 */
package com.selroza.sdk.domain;

/**
 * Reply to claiming a gift: a (1 for success), b the message, c the code.
 */
public class GiftReceiveResult {

    private int a;
    private String b;
    /**
     * c has no default, so check it for null before reading the code.
     */
    private CBean c;

    public int getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    public CBean getC() {
        return c;
    }

    public static class CBean {
        private String code;

        public String getCode() {
            return code;
        }
    }
}
