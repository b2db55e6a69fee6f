/*
 * Carries one page of StoreCoupon records with their paging counters as a mutable bean. No field
 * is annotated, so Gson with default naming binds the JSON keys records and pagination exactly as
 * the fields are named.
 */
package com.calsafen.app.model;

import java.util.List;

public class StoreCouponListResponse {
    private List<StoreCoupon> records;
    private Pagination pagination;

    public List<StoreCoupon> getRecords() {
        return records;
    }

    public void setRecords(List<StoreCoupon> records) {
        this.records = records;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }

    /**
     * The counters are primitive ints that read 0 until set, including when the JSON omits them.
     * This type is separate from StoreListResponse.Pagination despite having the same shape.
     */
    public static class Pagination {
        private int current;
        private int pageSize;
        private int total;

        public int getCurrent() {
            return current;
        }

        public void setCurrent(int current) {
            this.current = current;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }
}
