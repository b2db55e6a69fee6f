package com.calsafen.app.ui.product;

/**
 * Deferred lifecycle action; kind chooses which screen to refresh or act on, and target must be
 * that screen's type.
 */
public final class ProductLifecycleAction
        implements lifecycle.LifecycleAction {
    public final int kind;
    public final Object target;

    public ProductLifecycleAction(int kind,
                                  Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void execute() {
        switch (kind) {
            case 0:
                ProductDetailActivity.invokeCouponDialogAction((ProductDetailActivity) target);
                break;
            case 1:
                ProductListFragment.refreshProducts((ProductListFragment) target);
                break;
            // Any kind other than 0 or 1 is treated as a review refresh.
            default:
                ProductReviewActivity.refreshReviews((ProductReviewActivity) target);
                break;
        }
    }
}
