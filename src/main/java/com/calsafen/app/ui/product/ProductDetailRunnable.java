package com.calsafen.app.ui.product;

/**
 * Deferred detail-screen task; kind picks hiding the coupon entry, resetting the coupon section or
 * showing the no-review text.
 */
public final class ProductDetailRunnable
        implements Runnable {
    public final int kind;
    public final ProductDetailActivity activity;

    public ProductDetailRunnable(ProductDetailActivity activity,
                                 int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ProductDetailActivity.invokeLoadCouponListUiTask(activity);
                break;
            case 1:
                activity.resetCouponSection();
                break;
            // Any kind other than 0 or 1 shows the no-review text.
            default:
                ProductDetailActivity.dispatchFetchReviewCountRetry(activity);
                break;
        }
    }
}
