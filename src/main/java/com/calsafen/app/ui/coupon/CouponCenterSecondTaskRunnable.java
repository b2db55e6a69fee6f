package com.calsafen.app.ui.coupon;

/**
 * Selectors are 0 receive success, 1 receive failed, 2 hide loading, and any other value refreshes
 * the coupons.
 */
public final class CouponCenterSecondTaskRunnable implements Runnable {
    public final int selector;
    public final CouponCenterActivity$4 target;

    public CouponCenterSecondTaskRunnable(CouponCenterActivity$4 target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void run() {
        switch(this.selector) {
            case 0:
                CouponCenterActivity$4.onReceiveSuccess(this.target);
                break;
            case 1:
                CouponCenterActivity$4.onReceiveFailed(this.target);
                break;
            case 2:
                CouponCenterActivity$4.hideLoading(this.target);
                break;
            default:
                CouponCenterActivity$4.refreshCoupons(this.target);
        }

    }
}
