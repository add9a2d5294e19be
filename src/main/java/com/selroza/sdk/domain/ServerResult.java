/*
 * Holds one page of a server list: the total page count, the current page number and a list of
 * ListsBean entries, each with a server name and day and hour strings. All values are set and read
 * through plain getters and setters.
 */
package com.selroza.sdk.domain;

import java.util.List;

public class ServerResult {

    private int total_page;
    private int now_page;
    private List<ListsBean> lists;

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

    /**
     * One server entry; day and hour are kept as strings exactly as given to the setters.
     */
    public static class ListsBean {

        private String servername;
        private String hour;
        private String day;
        public boolean isOver;

        public String getDay() {
            return day;
        }

        public String getHour() {
            return hour;
        }

        public String getServername() {
            return servername;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public void setHour(String hour) {
            this.hour = hour;
        }

        public void setServername(String servername) {
            this.servername = servername;
        }
    }
}
