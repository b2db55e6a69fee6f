/*
 * Forwards category clicks to the fragment: onCategoryClick opens the product list for a category,
 * and onItemClick marks a primary entry as selected and refreshes the secondary list with its
 * children.
 */
package com.calsafen.app.ui.category;

import com.calsafen.app.adapter.PrimaryCategoryAdapter;
import com.calsafen.app.adapter.SecondaryCategoryAdapter;
import com.calsafen.app.model.Category;

/**
 * 分类项点击监听器 - 统一处理一级和二级分类的点击事件
 */
public final class CategoryItemClickListener implements PrimaryCategoryAdapter.OnCategoryClickListener, SecondaryCategoryAdapter.OnCategoryClickListener {
    public final AppCategoryFragment fragment;
    
    public CategoryItemClickListener(AppCategoryFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onCategoryClick(Category category) {
        AppCategoryFragment.openCategoryProducts(fragment, category);
    }
    
    @Override
    public void onItemClick(Category category, int position) {
        AppCategoryFragment.onPrimaryCategoryClick(fragment, category, position);
    }
}
