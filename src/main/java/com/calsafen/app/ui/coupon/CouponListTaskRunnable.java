package com.calsafen.app.ui.coupon;

/**
 * Selectors are 0 finish refresh, 1 empty state, 2 hide loading, and any other value shows load
 * failed.
 */
public final class CouponListTaskRunnable implements Runnable {
    public final int selector;
    public final BaseCouponListFragment$2 target;

    public CouponListTaskRunnable(BaseCouponListFragment$2 target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void run() {
        switch(this.selector) {
            case 0:
                BaseCouponListFragment$2.finishRefresh(this.target);
                break;
            case 1:
                BaseCouponListFragment$2.showEmptyState(this.target);
                break;
            case 2:
                BaseCouponListFragment$2.hideLoading(this.target);
                break;
            default:
                BaseCouponListFragment$2.showLoadFailed(this.target);
        }

    }
}
