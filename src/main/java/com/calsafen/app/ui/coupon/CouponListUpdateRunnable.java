package com.calsafen.app.ui.coupon;

import okhttp3.Callback;

import java.util.ArrayList;

/**
 * The target's runtime type must match the selector. Selector 0 needs
 * BaseCouponListFragment.CouponListCallback and any other value needs CouponCenterListCallback, or
 * the cast throws ClassCastException.
 */
public final class CouponListUpdateRunnable implements Runnable {
    public final boolean flag;
    public final ArrayList items;
    public final int selector;
    public final Callback target;

    public CouponListUpdateRunnable(Callback callback, boolean flag, ArrayList items, int selector) {
        this.selector = selector;
        this.target = callback;
        this.flag = flag;
        this.items = items;
    }

    @Override
    public final void run() {
        switch (selector) {
            case 0: {
                ((BaseCouponListFragment.CouponListCallback) this.target).applyCouponList(this.flag, this.items);
                break;
            }
            default: {
                ((CouponCenterListCallback) this.target).applyCoupons(this.flag, this.items);
            }
        }
    }
}
