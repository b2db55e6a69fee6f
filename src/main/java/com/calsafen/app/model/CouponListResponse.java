/*
 * Holds one page of coupons: the list plus a nested Pagination with the current page, page size
 * and total count, all plain ints with no validation.
 */
package com.calsafen.app.model;

import java.util.List;

public class CouponListResponse {

    private Pagination pagination;
    /**
     * Null until set, so callers should check it before iterating.
     */
    private List<Coupon> list;

    public Pagination getPagination() {
        return pagination;
    }

    public List<Coupon> getList() {
        return list;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }

    public void setList(List<Coupon> list) {
        this.list = list;
    }

    /**
     * Static, so it needs no enclosing CouponListResponse instance to be created.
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
