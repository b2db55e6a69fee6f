package com.calsafen.app.ui.coupon;

/**
 * Selectors are 0 finish refresh, 1 empty state, 2 hide loading, and any other value shows load
 * failed.
 */
public final class CouponCenterTaskRunnable implements Runnable {
    public final int selector;
    public final CouponCenterActivity$3 target;

    public CouponCenterTaskRunnable(CouponCenterActivity$3 target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void run() {
        switch(this.selector) {
            case 0:
                CouponCenterActivity$3.finishRefresh(this.target);
                break;
            case 1:
                CouponCenterActivity$3.showEmptyState(this.target);
                break;
            case 2:
                CouponCenterActivity$3.hideLoading(this.target);
                break;
            default:
                CouponCenterActivity$3.showLoadFailed(this.target);
        }

    }
}
