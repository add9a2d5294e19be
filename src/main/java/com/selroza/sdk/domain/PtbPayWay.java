/*
 * Holds two String fields, b and z, and a nested CBean with two int fields, wx and zfb. All of
 * them are plain stored values with no checks.
 */
package com.selroza.sdk.domain;

public class PtbPayWay {

    private String b;
    private CBean c;
    private String z;

    public String getB() {
        return b;
    }

    public CBean getC() {
        return c;
    }

    public String getZ() {
        return z;
    }

    public void setB(String b) {
        this.b = b;
    }

    public void setC(CBean c) {
        this.c = c;
    }

    public void setZ(String z) {
        this.z = z;
    }

    public static class CBean {

        /**
         * Both ints default to 0 when never set, so an unset value reads the same as an explicit
         * 0.
         */
        private int wx;
        private int zfb;

        public int getWx() {
            return wx;
        }

        public int getZfb() {
            return zfb;
        }

        public void setWx(int wx) {
            this.wx = wx;
        }

        public void setZfb(int zfb) {
            this.zfb = zfb;
        }
    }
}
