/*
 * Holds an int a, a String b and a list c of CBean rows, where each row is a flat record of game,
 * role, zone and amount fields. All classes are mutable holders whose setters store values
 * unchanged. Nothing is initialized, so c is null rather than empty until setC runs.
 */
package com.selroza.sdk.domain;

import java.util.List;

public class RatabeListResult {
    private int a;
    private String b;
    private List<CBean> c;

    public int getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that adds, removes or edits rows
     * changes this result.
     */
    public List<CBean> getC() {
        return c;
    }

    public void setA(int a) {
        this.a = a;
    }

    public void setB(String b) {
        this.b = b;
    }

    public void setC(List<CBean> c) {
        this.c = c;
    }

    public static class CBean {

        /**
         * addition, game_limit, h5 and state are ints that default to 0, so an unset field reads
         * the same as an explicit 0.
         */
        private int addition;
        private String ext_pt;
        private int game_limit;
        private String gamename;
        /**
         * gid is a String in this row, as in GinfoBean, but an int in MyGiftBean.
         */
        private String gid;
        private int h5;
        private String image;
        private String nickname;
        private String roleid;
        private String rolename;
        private int state;
        /**
         * Kept as the String that was set, unparsed.
         */
        private String time;
        /**
         * A double, so a sum of user_amount over many rows picks up binary rounding; for example,
         * 0.1 + 0.2 gives 0.30000000000000004.
         */
        private double user_amount;
        private String xiaohao;
        private String zonename;

        public int getAddition() {
            return addition;
        }

        public String getExt_pt() {
            return ext_pt;
        }

        public int getGame_limit() {
            return game_limit;
        }

        public String getGamename() {
            return gamename;
        }

        public String getGid() {
            return gid;
        }

        /**
         * Returns an int, not a boolean; this class gives its values no meaning.
         */
        public int getH5() {
            return h5;
        }

        public String getImage() {
            return image;
        }

        public String getNickname() {
            return nickname;
        }

        public String getRoleid() {
            return roleid;
        }

        public String getRolename() {
            return rolename;
        }

        public int getState() {
            return state;
        }

        public String getTime() {
            return time;
        }

        public double getUser_amount() {
            return user_amount;
        }

        public String getXiaohao() {
            return xiaohao;
        }

        public String getZonename() {
            return zonename;
        }

        public void setAddition(int addition) {
            this.addition = addition;
        }

        public void setExt_pt(String ext_pt) {
            this.ext_pt = ext_pt;
        }

        public void setGame_limit(int game_limit) {
            this.game_limit = game_limit;
        }

        public void setGamename(String gamename) {
            this.gamename = gamename;
        }

        public void setGid(String gid) {
            this.gid = gid;
        }

        public void setH5(int h5) {
            this.h5 = h5;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setRoleid(String roleid) {
            this.roleid = roleid;
        }

        public void setRolename(String rolename) {
            this.rolename = rolename;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setUser_amount(double user_amount) {
            this.user_amount = user_amount;
        }

        public void setXiaohao(String xiaohao) {
            this.xiaohao = xiaohao;
        }

        public void setZonename(String zonename) {
            this.zonename = zonename;
        }
    }
}
