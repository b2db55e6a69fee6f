/*
 * Lets NormalCategoryFragment receive both swipe refreshes and sub-category clicks through one
 * listener instance. A refresh reloads the category data, and a click passes the chosen category
 * straight to the fragment.
 */
package com.calsafen.app.ui.store;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calsafen.app.model.StoreCategoryBean;

public final class NormalCategoryCallback implements StoreCategoryAdapter.OnSubCategoryClickListener, SwipeRefreshLayout.OnRefreshListener {
    public final NormalCategoryFragment target;

    public NormalCategoryCallback(NormalCategoryFragment target) {
        this.target = target;
    }

    @Override
    public void onRefresh() {
        this.target.loadCategoryData();
    }

    @Override
    public void onSubCategoryClick(StoreCategoryBean category) {
        this.target.onCategoryClick(category);
    }
}
