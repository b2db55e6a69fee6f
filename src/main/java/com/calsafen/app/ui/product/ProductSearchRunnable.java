package com.calsafen.app.ui.product;

import android.os.Bundle;

/**
 * Defers a coupon result to the callback's handler, passing the bundle unchanged.
 */
public final class ProductSearchRunnable implements Runnable {

    public final ProductSearchFragment.CouponGoodsCallback task;

    public final Bundle args;

    public final int action;

    public ProductSearchRunnable(ProductSearchFragment.CouponGoodsCallback task, Bundle args, int action) {
        this.action = action;
        this.task = task;
        this.args = args;
    }

    @Override
    public void run() {
        // action 0 selects the failure handler, any other value the response handler
        switch (action) {
            case 0:
                task.forwardCouponFailure(args);
                break;
            // Any non-zero action is treated as a response, never as a failure.
            default:
                task.forwardCouponResponse(args);
        }
    }
}
