/*
 * Defers one of four no-review updates on a review-count callback, chosen by kind: 0 after a
 * response, 1 for missing data, 2 for a parse error, and any other value for a request failure.
 */
package com.calsafen.app.ui.product;

public final class ProductDetailActionRunnable
        implements Runnable {
    public final int kind;
    public final ReviewCountCallback task;

    public ProductDetailActionRunnable(ReviewCountCallback task,
                                       int kind) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                task.setNoReviewsOnResponse();
                break;
            case 1:
                task.setNoReviewsOnMissingData();
                break;
            case 2:
                task.setNoReviewsOnParseError();
                break;
            default:
                task.setNoReviewsOnFailure();
                break;
        }
    }
}
