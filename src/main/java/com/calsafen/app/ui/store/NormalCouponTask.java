/*
 * Runnable with two actions on NormalCouponFragment.CouponListCallback: kind 0 finishes the
 * refresh, and any other value, negatives included, shows the parse error.
 */
package com.calsafen.app.ui.store;

public final class NormalCouponTask implements Runnable {
    public final int kind;
    public final NormalCouponFragment.CouponListCallback target;

    public NormalCouponTask(NormalCouponFragment.CouponListCallback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.target.finishRefresh();
                return;
            default:
                this.target.showParseError();
                return;
        }
    }
}
