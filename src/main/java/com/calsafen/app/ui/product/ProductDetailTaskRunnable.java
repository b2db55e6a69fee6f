/*
 * Defers clearing the progress state of a store-recommendation callback, choosing the method by
 * kind: 0 after a request failure, 1 after a response error, 2 on missing data, 3 on a parse
 * error, and any other value after success.
 */
package com.calsafen.app.ui.product;

public final class ProductDetailTaskRunnable
        implements Runnable {
    public final int kind;
    public final StoreRecommendCallback task;

    public ProductDetailTaskRunnable(StoreRecommendCallback task,
                                     int kind) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                task.clearProgressOnFailure();
                break;
            case 1:
                task.clearProgressOnResponseError();
                break;
            case 2:
                task.clearProgressOnMissingData();
                break;
            case 3:
                task.clearProgressOnParseError();
                break;
            default:
                task.clearProgressOnSuccess();
                break;
        }
    }
}
