/*
 * Tree node: each label holds child nodes of the same type.
 */
package com.calsafen.app.model;

import java.util.List;

public class StoreCategoryBean {
    public List<StoreCategoryBean> children;
    public long innerLabelId;
    public String innerLabelName;
}
