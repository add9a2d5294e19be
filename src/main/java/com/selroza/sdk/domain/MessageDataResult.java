/*
 * Holds one page of a paged list: now_page and total_page are ints stored as given, and lists
 * holds the ListsBean rows. The class does no paging itself. Nothing checks that now_page is
 * within total_page, and lists stays null rather than empty until setLists runs.
 */
package com.selroza.sdk.domain;

import java.util.List;

public class MessageDataResult {

    private int now_page;
    private int total_page;
    private List<ListsBean> lists;

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it are seen by
     * every later reader of this result.
     */
    public List<ListsBean> getLists() {
        return lists;
    }

    public int getNow_page() {
        return now_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public void setLists(List<ListsBean> lists) {
        this.lists = lists;
    }

    public void setNow_page(int now_page) {
        this.now_page = now_page;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

    public static class ListsBean {

        /**
         * Declared as Object, so a value of any type may be stored; readers must check its runtime
         * type before casting.
         */
        private Object exchangecode;
        private int id;
        private String message;
        private int msgtype;
        private int status;
        /**
         * Kept as the String that was set, unparsed, unlike the long start_time and end_time in
         * MyGiftBean.
         */
        private String time;
        private String title;
        private int uid;
        private String url;
        private String username;

        public Object getExchangecode() {
            return exchangecode;
        }

        public int getId() {
            return id;
        }

        public String getMessage() {
            return message;
        }

        public int getMsgtype() {
            return msgtype;
        }

        /**
         * status and msgtype are plain ints that default to 0; this class gives their values no
         * meaning and enforces no range.
         */
        public int getStatus() {
            return status;
        }

        public String getTime() {
            return time;
        }

        public String getTitle() {
            return title;
        }

        public int getUid() {
            return uid;
        }

        public String getUrl() {
            return url;
        }

        public String getUsername() {
            return username;
        }

        public void setExchangecode(Object exchangecode) {
            this.exchangecode = exchangecode;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setMsgtype(int msgtype) {
            this.msgtype = msgtype;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }
}
