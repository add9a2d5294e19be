/*
 * A flat mutable holder for one gift record, with String fields for names, card text and a
 * picture, int ids, and two long time values. Each setter stores its argument unchanged and each
 * getter returns it, with no checks and no derived values.
 */
package com.selroza.sdk.domain;

/**
 * 我的礼包bean
 */

public class MyGiftBean {

    private String card_context;
    private String card_info;
    /**
     * Held as a long. Nothing here checks that end_time is not before start_time, and this class
     * does not fix the unit of either value.
     */
    private long end_time;
    private String excerpt;
    private String gamename;
    /**
     * gid and id default to 0 when never set, so a 0 cannot be told apart from a missing value.
     */
    private int gid;
    private int id;
    private String name;
    private String nickname;
    private String pic1;
    private long start_time;
    private String xiaohao;

    public String getCard_context() {
        return card_context;
    }

    public String getCard_info() {
        return card_info;
    }

    public long getEnd_time() {
        return end_time;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public String getGamename() {
        return gamename;
    }

    public int getGid() {
        return gid;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPic1() {
        return pic1;
    }

    public long getStart_time() {
        return start_time;
    }

    public String getXiaohao() {
        return xiaohao;
    }

    public void setCard_context(String card_context) {
        this.card_context = card_context;
    }

    public void setCard_info(String card_info) {
        this.card_info = card_info;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public void setGamename(String gamename) {
        this.gamename = gamename;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPic1(String pic1) {
        this.pic1 = pic1;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public void setXiaohao(String xiaohao) {
        this.xiaohao = xiaohao;
    }
}
