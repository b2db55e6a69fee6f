/*
 * Runnable with two actions on DecorateCouponFragment.CouponListCallback: kind 0 ends the loading
 * and refresh indicators, and every other value, negatives included, reports a parse error.
 */
package com.calsafen.app.ui.store;

public final class DecorateCouponTask implements Runnable {
    public final int kind;
    public final DecorateCouponFragment.CouponListCallback target;

    public DecorateCouponTask(DecorateCouponFragment.CouponListCallback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.target.hideLoadingAndStopRefresh();
                return;
            default:
                this.target.showParseError();
                return;
        }
    }
}
