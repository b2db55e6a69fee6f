/*
 * Routes swipe-to-refresh and sub-category clicks to a screen object fixed at construction.
 * onRefresh uses kind to pick one of four reload calls, while onSubCategoryClick ignores kind and
 * always casts target to DecorateCategoryFragment.
 */
package com.calsafen.app.ui.store;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calsafen.app.model.StoreCategoryBean;

public final class CategoryClickRouter implements StoreCategoryAdapter.OnSubCategoryClickListener, SwipeRefreshLayout.OnRefreshListener {
    public final int kind;
    public final Object target;

    public CategoryClickRouter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onRefresh() {
        // Kind 0, 4 and every other unlisted value, negatives included, land in the default and
        // cast target to StoreListFragment.
        switch (this.kind) {
            case 1:
                ((DecorateCouponFragment) this.target).loadCouponList(true);
                return;
            case 2:
                ((DecorateProductFragment) this.target).reloadProducts();
                return;
            case 3:
                ((StoreListActivity) this.target).triggerRefresh();
                return;
            default:
                ((StoreListFragment) this.target).onSwipeRefresh();
                return;
        }
    }

    /**
     * Only instances built around a DecorateCategoryFragment can handle this click, whatever kind
     * holds; any other target fails the cast here.
     */
    @Override
    public void onSubCategoryClick(StoreCategoryBean category) {
        ((DecorateCategoryFragment) this.target).onCategoryClick(category);
    }
}
