/*
 * Holds one page of recommended goods plus its paging data. No field has @SerializedName, so any
 * name-based mapping depends on the names list and pagination.
 */
package com.calsafen.app.model;

import java.util.List;

public class RecommendList {
    private List<RecommendGood> list;
    private Pagination pagination;

    /**
     * This is a separate type from ProductReviewResponse.Pagination, though it has the same three
     * int fields; each stays 0 until set.
     */
    public static class Pagination {
        private int current;
        private int pageSize;
        private int total;

        public void setCurrent(int current) {
            this.current = current;
        }

        public int getCurrent() {
            return current;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getTotal() {
            return total;
        }
    }

    public void setList(List<RecommendGood> list) {
        this.list = list;
    }

    public List<RecommendGood> getList() {
        return list;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }

    public Pagination getPagination() {
        return pagination;
    }
}
