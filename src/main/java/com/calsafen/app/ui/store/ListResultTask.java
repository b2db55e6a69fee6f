package com.calsafen.app.ui.store;

import okhttp3.Callback;

import java.util.ArrayList;

/**
 * Delivers a list result together with a flag to one of three callback types. Any kind other than
 * 0 or 1 casts target to NormalCouponFragment.CouponListCallback.
 */
public final class ListResultTask implements Runnable {
    public final int kind;
    public final Callback target;
    public final boolean flag;
    public final ArrayList list;

    public ListResultTask(Callback target, boolean flag, ArrayList list, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
        this.list = list;
    }

    @Override
    public final void run() {
        // The flag and list go through unchanged, and a null list reaches the handler as null.
        switch (this.kind) {
            case 0:
                ((DecorateCouponFragment.CouponListCallback) this.target).appendCoupons(this.flag, this.list);
                return;
            case 1:
                DecorateProductFragment$1.handleGoodsLoaded((DecorateProductFragment$1) this.target, this.flag, this.list);
                return;
            default:
                ((NormalCouponFragment.CouponListCallback) this.target).handleCouponList(this.flag, this.list);
                return;
        }
    }
}
