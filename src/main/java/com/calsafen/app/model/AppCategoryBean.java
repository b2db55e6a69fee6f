package com.calsafen.app.model;

import java.util.List;

/**
 * 应用分类实体类
 */
public class AppCategoryBean {
    // 标签ID
    public int innerLabelId;
    
    // 标签名称
    public String innerLabelName;
    
    // 子标签列表
    public List<AppCategoryBean> children;
}
