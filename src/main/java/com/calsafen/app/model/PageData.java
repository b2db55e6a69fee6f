/*
 * Generic page bean: list holds the items of one page and pagination its position. Both have
 * setters so callers can build or replace a page, and either may be null when unset.
 */
package com.calsafen.app.model;

import java.util.List;

/**
 * 分页数据：list 与 pagination
 */
public class PageData<T> {
    private List<T> list;
    private Pagination pagination;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }

    /**
     * Read-only position fields; any value never set stays 0.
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
    }
}
