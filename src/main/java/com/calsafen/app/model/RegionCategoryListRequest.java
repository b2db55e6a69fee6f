/*
 * Carries paging values and optional level and code filters for a region category list query.
 */
package com.calsafen.app.model;

public class RegionCategoryListRequest {
    private int current;
    private int pageSize;
    private Integer level; // level参数，用于按层级过滤
    private String codeLike;

    /**
     * Defaults to page 1 with 1000 items per page; level and codeLike stay null.
     */
    public RegionCategoryListRequest() {
        this.current = 1;
        this.pageSize = 1000; // 默认每页1000条
    }

    /**
     * Stores the values as given with no range checks, so a zero or negative page or size passes
     * through unchanged.
     */
    public RegionCategoryListRequest(int current, int pageSize, Integer level, String codeLike) {
        this.current = current;
        this.pageSize = pageSize;
        this.level = level;
        this.codeLike = codeLike;
    }

    public String getCodeLike() { return codeLike; }
    public int getCurrent() { return current; }
    public Integer getLevel() { return level; }
    public int getPageSize() { return pageSize; }

    public void setCodeLike(String codeLike) { this.codeLike = codeLike; }
    public void setCurrent(int current) { this.current = current; }
    public void setLevel(Integer level) { this.level = level; }
    public void setPageSize(int pageSize) { this.pageSize = pageSize; }
}
