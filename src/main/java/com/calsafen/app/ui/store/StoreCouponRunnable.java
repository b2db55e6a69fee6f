/*
 * Defers one coupon-list UI step on a CouponListCallback as a Runnable. Kind 0 finishes
 * refreshing, 1 shows the empty view, 2 shows the empty fallback, and any other value shows the
 * fetch error.
 */
package com.calsafen.app.ui.store;

public final class StoreCouponRunnable implements Runnable {
    public final int kind;
    public final StoreCouponActivity.CouponListCallback owner;

    public StoreCouponRunnable(StoreCouponActivity.CouponListCallback owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                owner.finishRefreshing();
                return;
            case 1:
                owner.showEmptyView();
                return;
            case 2:
                owner.showEmptyFallback();
                return;
            default:
                owner.showFetchError();
                return;
        }
    }
}
