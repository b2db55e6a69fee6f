/*
 * Holds one category node with ids and names kept as strings and a list of child nodes of the same
 * type, forming a tree.
 */
package com.calsafen.app.model;

import java.util.List;

public class CategoryBean {

    private String categoryId;
    private String categoryName;
    private String innerLabelId;

    /**
     * Stays null until setChildren runs, so code walking the tree must handle a null list at each
     * node.
     */
    private List<CategoryBean> children;
    private String innerLabelName;

    public CategoryBean() {
    }

    /**
     * Sets only the two ids and the name; children and innerLabelName remain null.
     */
    public CategoryBean(String categoryId, String categoryName, String innerLabelId) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.innerLabelId = innerLabelId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getInnerLabelId() {
        return innerLabelId;
    }

    public void setInnerLabelId(String innerLabelId) {
        this.innerLabelId = innerLabelId;
    }

    public List<CategoryBean> getChildren() {
        return children;
    }

    public void setChildren(List<CategoryBean> children) {
        this.children = children;
    }

    public String getInnerLabelName() {
        return innerLabelName;
    }

    public void setInnerLabelName(String innerLabelName) {
        this.innerLabelName = innerLabelName;
    }
}
