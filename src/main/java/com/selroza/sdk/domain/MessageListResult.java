/*
 * Holds one page of the old panel's message list as fields with getters only: a and b carry the
 * status and its text, and c carries the paging numbers and the entries.
 */
package com.selroza.sdk.domain;

import java.util.List;

/**
 * One page of the user's messages (old panel): a ("1" for success), b the message.
 */
public class MessageListResult {

    private String a;
    private String b;
    private CBean c;

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    public CBean getC() {
        return c;
    }

    public static class CBean {
        /**
         * Together these two tell a caller whether more pages remain; for example, now_page 3 with
         * total_page 3 means the last page is loaded.
         */
        private int now_page;
        private int total_page;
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

        public static class ListsBean {
            private String title;
            /**
             * The time is kept as the text received, and nothing here parses it as a date.
             */
            private String time;
            private String message;

            public String getTitle() {
                return title;
            }

            public String getTime() {
                return time;
            }

            public String getMessage() {
                return message;
            }
        }
    }
}
