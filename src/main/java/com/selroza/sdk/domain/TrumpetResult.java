/*
 * Plain holder for a reply with a string code, a message, a list of DataBean entries and two
 * untyped fields, ttb and djq. ResultCode.parseTrumpetJson sets only code and msg here and keeps
 * the parsed entries in its own list, so getData stays null on that path unless setData is called.
 */
package com.selroza.sdk.domain;

import java.util.List;

public class TrumpetResult {

    private String code;
    private String msg;

    private List<DataBean> data;

    /**
     * Typed as Object, so any JSON value can be stored and callers must cast when reading.
     */
    private Object ttb;
    private Object djq;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public Object getDjq() {
        return djq;
    }

    public String getMsg() {
        return msg;
    }

    public Object getTtb() {
        return ttb;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setDjq(Object djq) {
        this.djq = djq;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setTtb(Object ttb) {
        this.ttb = ttb;
    }

    /**
     * One user entry, all values held as strings, login_time included. ResultCode.parseTrumpetJson
     * sets username, nickname, sign, login_time and uid; gid, addtime and id are left null on that
     * path.
     */
    public static class DataBean {

        private String username;
        private String nickname;
        private String sign;
        private String login_time;
        private String gid,uid,addtime,id;

        public String getAddtime() {
            return addtime;
        }

        public String getGid() {
            return gid;
        }

        public String getId() {
            return id;
        }

        public String getLogin_time() {
            return login_time;
        }

        public String getNickname() {
            return nickname;
        }

        public String getSign() {
            return sign;
        }

        public String getUid() {
            return uid;
        }

        public String getUsername() {
            return username;
        }

        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }

        public void setGid(String gid) {
            this.gid = gid;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLogin_time(String login_time) {
            this.login_time = login_time;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }
}
