/*
 * Carries one page of store entries with their paging counters. The list field is tied to the key
 * list by annotation, while pagination relies on Gson's default naming to match the key
 * pagination.
 */
package com.calsafen.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StoreListResponse {
    @SerializedName("list")
    private List<Store> list;

    private Pagination pagination;

    public List<Store> getList() {
        return list;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public void setList(List<Store> list) {
        this.list = list;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }

    /**
     * Same shape as StoreCouponListResponse.Pagination but a separate type, so one cannot be
     * passed where the other is expected. Its ints read 0 until set.
     */
    public static class Pagination {
        private int current;
        private int pageSize;
        private int total;

        public int getCurrent() {
            return current;
        }

        public int getPageSize() {
            return pageSize;
        }

        public int getTotal() {
            return total;
        }

        public void setCurrent(int current) {
            this.current = current;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }
}
