/*
 * A read-only page of notices: now_page and total_page describe the paging, and lists holds the
 * rows.
 */
package com.selroza.sdk.domain;

import java.util.List;

/**
 * One page of the game's activity notices.
 */
public class ActivityResult {

    private int now_page;
    private int total_page;
    /**
     * lists has no default, so it is null unless something fills it.
     */
    private List<ListsBean> lists;

    public int getNow_page() {
        return now_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public List<ListsBean> getLists() {
        return lists;
    }

    /**
     * Every field of a row is a string, including time, which is kept as text and never parsed.
     */
    public static class ListsBean {
        private String post_title;
        private String tag;
        private String url;
        private String time;
        private String post_content;

        public String getPost_title() {
            return post_title;
        }

        public String getTag() {
            return tag;
        }

        public String getUrl() {
            return url;
        }

        public String getTime() {
            return time;
        }

        public String getPost_content() {
            return post_content;
        }
    }
}
