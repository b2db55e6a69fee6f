/*
 * Holds a review summary and one page of reviews; @SerializedName names the JSON key for each
 * field. Counts arrive as ints, while the average score and the high-rating percentage stay
 * strings, and getHighPercentValue turns the percentage into a number. The two has-methods read
 * different sources: hasReviews reads the loaded list and hasReviewsWithImages reads the picture
 * count, so for one page they can disagree.
 */
package com.calsafen.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 商品点评响应数据模型
 * 对应API返回的data部分
 */
public class ProductReviewResponse {
    
    @SerializedName("avgScore")
    private String avgScore;
    
    @SerializedName("commentsCount")
    private int commentsCount;
    
    @SerializedName("hasPicCount")
    private int hasPicCount;
    
    @SerializedName("highCount")
    private int highCount;
    
    @SerializedName("highPercent")
    private String highPercent;
    
    /**
     * May be null when the response has no list key, so check hasReviews before iterating.
     */
    @SerializedName("list")
    private List<ProductReview> list;
    
    @SerializedName("lowCount")
    private int lowCount;
    
    @SerializedName("middleCount")
    private int middleCount;
    
    @SerializedName("pagination")
    private Pagination pagination;

    // Getters
    public String getAvgScore() {
        return avgScore;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public int getHasPicCount() {
        return hasPicCount;
    }

    public int getHighCount() {
        return highCount;
    }

    public String getHighPercent() {
        return highPercent;
    }

    /**
     * Strips every percent sign and parses the rest, so "85.5%" gives 85.5f. A null highPercent,
     * which makes replace throw, or text that is not a number gives 0f, so callers cannot tell a
     * real zero from a missing value.
     */
    public float getHighPercentValue() {
        try {
            return Float.parseFloat(highPercent.replace("%", ""));
        } catch (Exception e) {
            return 0f;
        }
    }

    public List<ProductReview> getList() {
        return list;
    }

    public int getLowCount() {
        return lowCount;
    }

    public int getMiddleCount() {
        return middleCount;
    }

    public Pagination getPagination() {
        return pagination;
    }

    // 检查是否有评论数据
    public boolean hasReviews() {
        // False both when the list was absent (null) and when it came back empty.
        return list != null && !list.isEmpty();
    }

    // 检查是否有配图评论
    public boolean hasReviewsWithImages() {
        // Reads the count, not the loaded list, so it can be true even when this page's list is
        // empty or null.
        return hasPicCount > 0;
    }

    // Setters
    public void setAvgScore(String avgScore) {
        this.avgScore = avgScore;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public void setHasPicCount(int hasPicCount) {
        this.hasPicCount = hasPicCount;
    }

    public void setHighCount(int highCount) {
        this.highCount = highCount;
    }

    public void setHighPercent(String highPercent) {
        this.highPercent = highPercent;
    }

    public void setList(List<ProductReview> list) {
        this.list = list;
    }

    public void setLowCount(int lowCount) {
        this.lowCount = lowCount;
    }

    public void setMiddleCount(int middleCount) {
        this.middleCount = middleCount;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }

    /**
     * 分页信息内部类
     */
    public static class Pagination {
        /**
         * Each field stays 0 until it is set, since none has an initializer.
         */
        @SerializedName("current")
        private int current;
        
        @SerializedName("pageSize")
        private int pageSize;
        
        @SerializedName("total")
        private int total;

        // Getters
        public int getCurrent() {
            return current;
        }

        public int getPageSize() {
            return pageSize;
        }

        public int getTotal() {
            return total;
        }

        // Setters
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
