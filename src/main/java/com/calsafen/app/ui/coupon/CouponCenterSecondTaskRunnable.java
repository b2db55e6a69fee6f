/*
 * Packs one call on a CouponReceiveResultCallback into a Runnable, so the call can be handed to
 * anything that runs tasks later. The selector given at construction decides which callback method
 * run invokes.
 */
package com.calsafen.app.ui.coupon;

/**
 * Selectors are 0 receive success, 1 parse failure, 2 hide loading, and any other value shows the
 * response failure.
 */
public final class CouponCenterSecondTaskRunnable implements Runnable {
    public final int selector;
    public final CouponReceiveResultCallback target;

    public CouponCenterSecondTaskRunnable(CouponReceiveResultCallback target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void run() {
        switch(this.selector) {
            case 0:
                this.target.showReceiveSuccess();
                break;
            case 1:
                this.target.handleParseError();
                break;
            case 2:
                this.target.dismissLoading();
                break;
            // Every selector outside 0 to 2, for example 3 or -1, lands here.
            default:
                this.target.handleResponseError();
        }

    }
}
