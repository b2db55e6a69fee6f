package com.calsafen.app.ui.product;

/**
 * Every branch clears the cart count; kind records the reason: bad state, missing data, parse
 * error or failure.
 */
public final class ProductDetailStepRunnable
        implements Runnable {
    public final int kind;
    public final ProductDetailActivity$18 task;

    public ProductDetailStepRunnable(ProductDetailActivity$18 task,
                                     int kind) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ProductDetailActivity$18.clearCartCountOnBadState(task);
                break;
            case 1:
                ProductDetailActivity$18.clearCartCountOnMissingData(task);
                break;
            case 2:
                ProductDetailActivity$18.clearCartCountOnParseError(task);
                break;
            default:
                ProductDetailActivity$18.clearCartCountOnFailure(task);
                break;
        }
    }
}
