/*
 * Holds String fields a and b and a nested CBean that groups four small beans: card, posts, server
 * and transaction, each carrying int counters. CardBean has log and total, ServerBean has future
 * and open, and TransactionBean and PostsBean each hold only log. Every field is a plain stored
 * value with no checks: int fields read 0 and object fields null until they are set.
 */
package com.selroza.sdk.domain;

public class RedSoptResult {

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

    public void setA(String a) {
        this.a = a;
    }

    public void setB(String b) {
        this.b = b;
    }

    public void setC(CBean c) {
        this.c = c;
    }

    /**
     * Each nested bean is created separately and attached through its setter; until then, getCard
     * and the other three getters return null.
     */
    public static class CBean {

        private CardBean card;
        private PostsBean posts;
        private ServerBean server;
        private TransactionBean transaction;

        public CardBean getCard() {
            return card;
        }

        public PostsBean getPosts() {
            return posts;
        }

        public ServerBean getServer() {
            return server;
        }

        public TransactionBean getTransaction() {
            return transaction;
        }

        public void setCard(CardBean card) {
            this.card = card;
        }

        public void setPosts(PostsBean posts) {
            this.posts = posts;
        }

        public void setServer(ServerBean server) {
            this.server = server;
        }

        public void setTransaction(TransactionBean transaction) {
            this.transaction = transaction;
        }

        public static class ServerBean {

            /**
             * future and open are independent ints that default to 0.
             */
            private int future;
            private int open;

            public int getFuture() {
                return future;
            }

            public int getOpen() {
                return open;
            }

            public void setFuture(int future) {
                this.future = future;
            }

            public void setOpen(int open) {
                this.open = open;
            }
        }

        public static class CardBean {

            /**
             * Nothing keeps log within total; the two are independent ints.
             */
            private int log;
            private int total;

            public int getLog() {
                return log;
            }

            public int getTotal() {
                return total;
            }

            public void setLog(int log) {
                this.log = log;
            }

            public void setTotal(int total) {
                this.total = total;
            }
        }

        /**
         * TransactionBean and PostsBean have the same single int field but are distinct types, so
         * an instance of one cannot be passed where the other is expected.
         */
        public static class TransactionBean {

            private int log;

            public int getLog() {
                return log;
            }

            public void setLog(int log) {
                this.log = log;
            }
        }

        public static class PostsBean {

            private int log;

            public int getLog() {
                return log;
            }

            public void setLog(int log) {
                this.log = log;
            }
        }
    }
}
