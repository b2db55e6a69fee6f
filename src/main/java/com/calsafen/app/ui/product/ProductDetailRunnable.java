package com.calsafen.app.ui.product;

/**
 * Deferred detail-screen task; kind picks coupon loading, coupon refresh or the review-count
 * retry.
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
                ProductDetailActivity.dispatchCouponList14(activity);
                break;
            case 1:
                ProductDetailActivity.refreshCouponList(activity);
                break;
            // Any kind other than 0 or 1 runs the review-count retry.
            default:
                ProductDetailActivity.runFetchReviewCountRetry(activity);
                break;
        }
    }
}
