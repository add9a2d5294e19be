/*
 * A page of gifts wrapped as a, b and c: a is an int flag, b the message, and c the page with its
 * counters and list. Each gift is read-only except for code and status. Their setters let a caller
 * mark an entry as claimed and store its code in place without reloading the page.
 */
package com.selroza.sdk.domain;

import java.util.List;

/**
 * The game's gifts of one kind; a (1 for success), b the message.
 */
public class GiftResult {

    private int a;
    private String b;
    /**
     * c has no default, so check it for null before reading the page.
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
        private int now_page;
        private int total_page;
        /**
         * lists has no default and is null unless something fills it.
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
         * One gift: status "1" once claimed, with its code; remain_num of card_num codes left.
         */
        public static class ListsBean {
            private String giftid;
            private String name;
            private String excerpt;
            private String card_context;
            private String code;
            /**
             * status is text and compared with "1", and code is meaningful only once status is
             * "1".
             */
            private String status;
            /**
             * Both counts are ints; for example, remain_num 30 of card_num 100 means 70 codes have
             * been given out.
             */
            private int remain_num;
            private int card_num;
            /**
             * is_vip is an int here but a boolean in DealResult.DataBean, so the same flag is read
             * differently in each reply.
             */
            private int is_vip;
            private int is_tx;

            public String getGiftid() {
                return giftid;
            }

            public String getName() {
                return name;
            }

            public String getExcerpt() {
                return excerpt;
            }

            public String getCard_context() {
                return card_context;
            }

            public String getCode() {
                return code;
            }

            /**
             * This lets a caller store a claimed code on the entry in place.
             */
            public void setCode(String code) {
                this.code = code;
            }

            public String getStatus() {
                return status;
            }

            /**
             * Setting status to "1" in place makes the entry read as claimed without fetching the
             * page again.
             */
            public void setStatus(String status) {
                this.status = status;
            }

            public int getRemain_num() {
                return remain_num;
            }

            public int getCard_num() {
                return card_num;
            }

            public int getIs_vip() {
                return is_vip;
            }

            public int getIs_tx() {
                return is_tx;
            }
        }
    }
}
