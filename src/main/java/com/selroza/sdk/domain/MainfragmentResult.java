/*
 * Holds a nested result made of three top-level values, a, b and c. c is a CBean that groups a
 * game-info bean, a post bean, a user-info bean and a few flat fields. Every class here is a plain
 * mutable holder: each setter stores its argument unchanged and each getter returns the stored
 * reference, with no validation, copying or derived values. Nothing is filled in at construction,
 * so until a setter runs, object and String fields read null, boolean ones false and numeric ones
 * 0. The nested classes are static, so each can be built and filled on its own and then attached
 * through its parent's setter.
 */
package com.selroza.sdk.domain;

public class MainfragmentResult {

    private String a;
    private String b;
    /**
     * Null until setC is called, and no level below it is created eagerly either. A chain such as
     * getC().getGinfo().getGid() therefore needs a null check at each step.
     */
    private CBean c;

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    /**
     * Returns the same CBean instance that was passed to setC, so edits made through it show up in
     * this result too.
     */
    public CBean getC() {
        return c;
    }

    public void setA(String a) {
        this.a = a;
    }

    public void setB(String b) {
        this.b = b;
    }

    public void setC(CBean c) {
        this.c = c;
    }

    public static class CBean {

        private String anxinwanMessage;
        /**
         * A primitive boolean, so a value that was never set reads as false and cannot be told
         * apart from an explicit false.
         */
        private boolean anxinwanRecovery;
        private GinfoBean ginfo;
        private PostBean post;
        private String referer;
        private UinfoBean uinfo;

        public String getAnxinwanMessage() {
            return anxinwanMessage;
        }

        public GinfoBean getGinfo() {
            return ginfo;
        }

        public PostBean getPost() {
            return post;
        }

        public String getReferer() {
            return referer;
        }

        public UinfoBean getUinfo() {
            return uinfo;
        }

        /**
         * Uses the is prefix that JavaBeans gives a primitive boolean property, so bean-style
         * tools see this property as anxinwanRecovery.
         */
        public boolean isAnxinwanRecovery() {
            return anxinwanRecovery;
        }

        public void setAnxinwanMessage(String anxinwanMessage) {
            this.anxinwanMessage = anxinwanMessage;
        }

        public void setAnxinwanRecovery(boolean anxinwanRecovery) {
            this.anxinwanRecovery = anxinwanRecovery;
        }

        public void setGinfo(GinfoBean ginfo) {
            this.ginfo = ginfo;
        }

        public void setPost(PostBean post) {
            this.post = post;
        }

        public void setReferer(String referer) {
            this.referer = referer;
        }

        public void setUinfo(UinfoBean uinfo) {
            this.uinfo = uinfo;
        }

        /**
         * Game info with mixed types. gid is a String here, while MyGiftBean stores gid as an int,
         * so moving a value between the two needs a conversion.
         */
        public static class GinfoBean {

            private String box_content;
            private boolean dyEscalation;
            private String fanli;
            private String fanlimode;
            private String gamename;
            private String gid;
            private boolean haveCoupon;
            private boolean haveGift;
            private String qun;
            private String vip;
            /**
             * A boxed Boolean, unlike the primitive flags above, so it has three states: null when
             * never set, true or false.
             */
            private Boolean is_flb;

            public String getBox_content() {
                return box_content;
            }

            public String getFanli() {
                return fanli;
            }

            public String getFanlimode() {
                return fanlimode;
            }

            public String getGamename() {
                return gamename;
            }

            public String getGid() {
                return gid;
            }

            /**
             * Returns the boxed value as it is. Unboxing it in a test such as if
             * (ginfo.getIs_flb()) throws NullPointerException when the field was never set, while
             * Boolean.TRUE.equals(ginfo.getIs_flb()) treats null as false.
             */
            public Boolean getIs_flb() {
                return is_flb;
            }

            public String getQun() {
                return qun;
            }

            public String getVip() {
                return vip;
            }

            /**
             * Reads false both when the flag was set to false and when it was never set. The same
             * holds for isHaveCoupon and isHaveGift.
             */
            public boolean isDyEscalation() {
                return dyEscalation;
            }

            public boolean isHaveCoupon() {
                return haveCoupon;
            }

            public boolean isHaveGift() {
                return haveGift;
            }

            public void setBox_content(String box_content) {
                this.box_content = box_content;
            }

            public void setDyEscalation(boolean dyEscalation) {
                this.dyEscalation = dyEscalation;
            }

            public void setFanli(String fanli) {
                this.fanli = fanli;
            }

            public void setFanlimode(String fanlimode) {
                this.fanlimode = fanlimode;
            }

            public void setGamename(String gamename) {
                this.gamename = gamename;
            }

            public void setGid(String gid) {
                this.gid = gid;
            }

            public void setHaveCoupon(boolean haveCoupon) {
                this.haveCoupon = haveCoupon;
            }

            public void setHaveGift(boolean haveGift) {
                this.haveGift = haveGift;
            }

            public void setIs_flb(Boolean is_flb) {
                this.is_flb = is_flb;
            }

            public void setQun(String qun) {
                this.qun = qun;
            }

            public void setVip(String vip) {
                this.vip = vip;
            }
        }

        /**
         * Three String fields with no checks; url is kept exactly as given, with no parsing or
         * format check.
         */
        public static class PostBean {

            private String t_desc;
            private String t_title;
            private String url;

            public String getT_desc() {
                return t_desc;
            }

            public String getT_title() {
                return t_title;
            }

            public String getUrl() {
                return url;
            }

            public void setT_desc(String t_desc) {
                this.t_desc = t_desc;
            }

            public void setT_title(String t_title) {
                this.t_title = t_title;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }

        /**
         * User info in which djq, flb, ldydjq and ptb are doubles. Sums of these values pick up
         * binary floating-point rounding; for example, 0.1 + 0.2 gives 0.30000000000000004.
         */
        public static class UinfoBean {

            private String avatar;
            private double djq;
            private double flb;
            /**
             * Kept as a String, so any leading zeros in the value survive, which a numeric type
             * would drop.
             */
            private String id_card;
            private double ldydjq;
            /**
             * mobile and phone are separate fields; setting one leaves the other unchanged.
             */
            private String mobile;
            private String nicename;
            private String phone;
            private double ptb;
            private String uid;
            /**
             * An int that defaults to 0 when never set, so an unset value reads the same as an
             * explicit 0.
             */
            private int weidu;

            public String getAvatar() {
                return avatar;
            }

            public double getDjq() {
                return djq;
            }

            public double getFlb() {
                return flb;
            }

            public String getId_card() {
                return id_card;
            }

            public double getLdydjq() {
                return ldydjq;
            }

            public String getMobile() {
                return mobile;
            }

            public String getNicename() {
                return nicename;
            }

            public String getPhone() {
                return phone;
            }

            public double getPtb() {
                return ptb;
            }

            public String getUid() {
                return uid;
            }

            public int getWeidu() {
                return weidu;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public void setDjq(double djq) {
                this.djq = djq;
            }

            public void setFlb(double flb) {
                this.flb = flb;
            }

            public void setId_card(String id_card) {
                this.id_card = id_card;
            }

            public void setLdydjq(double ldydjq) {
                this.ldydjq = ldydjq;
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }

            public void setNicename(String nicename) {
                this.nicename = nicename;
            }

            public void setPhone(String phone) {
                this.phone = phone;
            }

            public void setPtb(double ptb) {
                this.ptb = ptb;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public void setWeidu(int weidu) {
                this.weidu = weidu;
            }
        }
    }
}
