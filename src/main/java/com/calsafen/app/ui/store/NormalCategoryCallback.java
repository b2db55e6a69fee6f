package com.calsafen.app.ui.store;

import com.calsafen.app.model.StoreCategoryBean;

/**
 * Single callback for NormalCategoryFragment. Retry reloads the category data, and a sub-category
 * click forwards the chosen category.
 */
public final class NormalCategoryCallback implements StoreCategoryAdapter.OnSubCategoryClickListener, lifecycle.LifecycleAction {
    public final NormalCategoryFragment target;

    public NormalCategoryCallback(NormalCategoryFragment target) {
        this.target = target;
    }

    @Override
    public void onRetry() {
        NormalCategoryFragment.triggerLoadCategoryData(this.target);
    }

    @Override
    public void onSubCategoryClick(StoreCategoryBean category) {
        NormalCategoryFragment.onCategoryClick(this.target, category);
    }
}
