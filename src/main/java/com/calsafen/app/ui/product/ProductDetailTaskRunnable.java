package com.calsafen.app.ui.product;

/**
 * Runs on completion of one request; every branch hides progress, and kind only records which
 * outcome ended the request.
 */
public final class ProductDetailTaskRunnable
        implements Runnable {
    public final int kind;
    public final ProductDetailActivity$12 task;

    public ProductDetailTaskRunnable(ProductDetailActivity$12 task,
                                     int kind) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ProductDetailActivity$12.hideProgressOnFailure(task);
                break;
            case 1:
                ProductDetailActivity$12.hideProgressOnResponseError(task);
                break;
            case 2:
                ProductDetailActivity$12.hideProgressOnMissingData(task);
                break;
            case 3:
                ProductDetailActivity$12.hideProgressOnParseError(task);
                break;
            default:
                ProductDetailActivity$12.hideProgressOnSuccess(task);
                break;
        }
    }
}
