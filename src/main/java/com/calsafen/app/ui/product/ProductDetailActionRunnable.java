package com.calsafen.app.ui.product;

/**
 * Every branch shows the no-reviews state; kind records why: response, missing data, parse error
 * or failure.
 */
public final class ProductDetailActionRunnable
        implements Runnable {
    public final int kind;
    public final ProductDetailActivity$15 task;

    public ProductDetailActionRunnable(ProductDetailActivity$15 task,
                                       int kind) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ProductDetailActivity$15.showNoReviewsOnResponse(task);
                break;
            case 1:
                ProductDetailActivity$15.showNoReviewsOnMissingData(task);
                break;
            case 2:
                ProductDetailActivity$15.showNoReviewsOnParseError(task);
                break;
            default:
                ProductDetailActivity$15.showNoReviewsOnFailure(task);
                break;
        }
    }
}
