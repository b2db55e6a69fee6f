package com.calsafen.app.model;

import java.util.List;

/**
 * 商品分类模型类
 * <p>
 * 该类用于表示商品分类的数据结构，包括分类的基本信息、层级关系等。
 */
public class Category {
    
    // 分类ID
    private String categoryId;
    // 分类名称
    private String categoryName;
    // 上级分类ID
    private long pid;
    // 分类等级（1级、2级等）
    private int grade;
    // 分类图标
    private String categoryImage;
    // 移动端图标
    private String mobileImage;
    // 排序
    private int sort;
    // 推荐图片
    private String recommendPicture;
    
    // 子分类列表
    private List<Category> children;
    
    // 该分类下的商品列表
    private List<GoodsItem> goodsList;

    /**
     * 获取分类ID
     * @return 分类ID
     */
    public String getCategoryId() {
        // The getters return the stored lists and objects directly, so callers can change the
        // model's children and goodsList.
        return categoryId;
    }

    /**
     * 获取分类名称
     * @return 分类名称
     */
    public String getCategoryName() {
        return categoryName;
    }

    /**
     * 获取子分类列表
     * @return 子分类列表
     */
    public List<Category> getChildren() {
        // This may be null when the JSON has no "children" key, so callers should check before
        // iterating.
        return children;
    }

    /**
     * 获取分类层级
     * @return 分类层级（1、2等）
     */
    public int getGrade() {
        return grade;
    }

    /**
     * 获取分类图标URL
     * @return 分类图标URL
     */
    public String getCategoryImage() {
        return categoryImage;
    }

    /**
     * 获取移动端图标URL
     * @return 移动端图标URL
     */
    public String getMobileImage() {
        return mobileImage;
    }

    /**
     * 获取排序
     * @return 排序
     */
    public int getSort() {
        return sort;
    }

    /**
     * 获取上级分类ID
     * @return 上级分类ID
     */
    public long getPid() {
        return pid;
    }

    /**
     * 获取分类下的商品列表
     * @return 商品列表
     */
    public List<GoodsItem> getGoodsList() {
        // This may be null when the response carries no goods for the category.
        return goodsList;
    }

    /**
     * 获取推荐图片
     * @return 推荐图片URL
     */
    public String getRecommendPicture() {
        return recommendPicture;
    }

    /**
     * 设置分类ID
     * @param categoryId 分类ID
     */
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * 设置分类名称
     * @param categoryName 分类名称
     */
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * 设置子分类列表
     * @param children 子分类列表
     */
    public void setChildren(List<Category> children) {
        this.children = children;
    }

    /**
     * 设置分类层级
     * @param grade 分类层级
     */
    public void setGrade(int grade) {
        this.grade = grade;
    }

    /**
     * 设置分类图标URL
     * @param categoryImage 分类图标URL
     */
    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    /**
     * 设置移动端图标URL
     * @param mobileImage 移动端图标URL
     */
    public void setMobileImage(String mobileImage) {
        this.mobileImage = mobileImage;
    }

    /**
     * 设置排序
     * @param sort 排序
     */
    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * 设置上级分类ID
     * @param pid 上级分类ID
     */
    public void setPid(long pid) {
        this.pid = pid;
    }

    /**
     * 设置分类下的商品列表
     * @param goodsList 商品列表
     */
    public void setGoodsList(List<GoodsItem> goodsList) {
        this.goodsList = goodsList;
    }

    /**
     * 设置推荐图片
     * @param recommendPicture 推荐图片URL
     */
    public void setRecommendPicture(String recommendPicture) {
        this.recommendPicture = recommendPicture;
    }
}
