/*
 * Lets one listener class serve the pull-to-refresh gesture on three screens. onRefresh() casts
 * target on every call, so a target of the wrong type throws ClassCastException only when the user
 * pulls.
 */
package com.calsafen.app.ui.product;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh listener; kind chooses which screen to refresh, and target must be that screen's
 * type.
 */
public final class ProductLifecycleAction
        implements SwipeRefreshLayout.OnRefreshListener {
    public final int kind;
    public final Object target;

    public ProductLifecycleAction(int kind,
                                  Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onRefresh() {
        switch (kind) {
            case 0:
                ProductDetailActivity.callCouponDialogAction((ProductDetailActivity) target);
                break;
            case 1:
                // Kind 1 goes through a static helper on the fragment; any kind other than 0 or 1
                // refreshes the review screen.
                ProductListFragment.reloadFirstPage((ProductListFragment) target);
                break;
            default:
                ((ProductReviewActivity) target).refreshReviews();
                break;
        }
    }
}
