/*
 * Carries one page of received coupons: the list of MyCoupon entries plus a nested Pagination with
 * the current page, page size and total count. The list and the pagination are set separately, so
 * nothing here makes the list length agree with pageSize or total.
 */
package com.calsafen.app.model;

import java.util.List;

/**
 * 领取过的优惠列表返回
 */
public class MyCouponListResponse {
    private List<MyCoupon> list;
    private Pagination pagination;

    public List<MyCoupon> getList() {
        return list;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public void setList(List<MyCoupon> list) {
        this.list = list;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }

    /**
     * Its fields are primitive ints, so any value never set reads as 0 rather than null.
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
