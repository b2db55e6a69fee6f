package com.calsafen.app.ui.coupon;

/**
 * Selectors are 0 finish loading, 1 empty coupon list, 2 empty data, and any other value shows the
 * parse failure.
 */
public final class CouponCenterTaskRunnable implements Runnable {
    public final int selector;
    public final CouponCenterListCallback target;

    public CouponCenterTaskRunnable(CouponCenterListCallback target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void run() {
        switch(this.selector) {
            case 0:
                this.target.finishLoading();
                break;
            case 1:
                this.target.handleEmptyCouponList();
                break;
            case 2:
                this.target.handleEmptyData();
                break;
            default:
                this.target.handleParseError();
        }

    }
}
