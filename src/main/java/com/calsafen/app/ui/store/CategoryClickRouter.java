package com.calsafen.app.ui.store;

import com.calsafen.app.model.StoreCategoryBean;

/**
 * One listener type serves both retry and sub-category callbacks, with kind choosing the target
 * for retry only.
 */
public final class CategoryClickRouter implements StoreCategoryAdapter.OnSubCategoryClickListener, lifecycle.LifecycleAction {
    public final int kind;
    public final Object target;

    public CategoryClickRouter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onRetry() {
        // Kind 0 and any unknown value reach StoreListFragment, so target must be a
        // StoreListFragment for them.
        switch (this.kind) {
            case 1:
                DecorateCouponFragment.triggerRefresh((DecorateCouponFragment) this.target);
                return;
            case 2:
                DecorateProductFragment.reloadProducts((DecorateProductFragment) this.target);
                return;
            case 3:
                StoreListActivity.triggerRefresh((StoreListActivity) this.target);
                return;
            default:
                StoreListFragment.triggerRefresh((StoreListFragment) this.target);
                return;
        }
    }

    @Override
    public void onSubCategoryClick(StoreCategoryBean category) {
        // Ignores kind and always casts target to DecorateCategoryFragment, so this callback is
        // only valid when built with that target.
        DecorateCategoryFragment.invokeCategoryClick((DecorateCategoryFragment) this.target, category);
    }
}
