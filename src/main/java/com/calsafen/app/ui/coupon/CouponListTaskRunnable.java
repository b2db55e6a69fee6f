/*
 * Runs one fixed action on a fragment's list callback, chosen by the selector given at
 * construction: 0 finishes the refresh, 1 shows the empty state, 2 hides loading, and any other
 * value shows load failure.
 */
package com.calsafen.app.ui.coupon;

public final class CouponListTaskRunnable implements Runnable {
    public final int selector;
    public final BaseCouponListFragment.CouponListCallback target;

    public CouponListTaskRunnable(BaseCouponListFragment.CouponListCallback target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void run() {
        switch(this.selector) {
            case 0:
                this.target.finishRefresh();
                break;
            case 1:
                this.target.showEmptyState();
                break;
            case 2:
                this.target.hideLoading();
                break;
            default:
                this.target.showLoadFailed();
        }

    }
}
