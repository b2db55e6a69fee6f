/*
 * Runnable for StoreCouponActivity that reports one of four conditions. Kinds 0 and 1 concern
 * loading the list and kind 2 and the default concern receiving a coupon, each split into login
 * required versus configuration error.
 */
package com.calsafen.app.ui.store;

public final class StoreCouponTask implements Runnable {
    public final int kind;
    public final StoreCouponActivity target;

    public StoreCouponTask(StoreCouponActivity target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.target.onLoadLoginRequired();
                return;
            case 1:
                this.target.onLoadConfigError();
                return;
            case 2:
                this.target.onReceiveLoginRequired();
                return;
            default:
                this.target.onReceiveConfigError();
                return;
        }
    }
}
