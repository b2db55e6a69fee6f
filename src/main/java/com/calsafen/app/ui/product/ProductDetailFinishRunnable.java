/*
 * Defers a step on a coupon-list callback: kind 0 hides the refreshing state, and every other kind
 * shows the parse-error message instead.
 */
package com.calsafen.app.ui.product;

public final class ProductDetailFinishRunnable
        implements Runnable {
    public final int kind;
    public final CouponListCallback task;

    public ProductDetailFinishRunnable(CouponListCallback task,
                                       int kind) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                task.hideRefreshing();
                break;
            default:
                task.showParseError();
                break;
        }
    }
}
