package com.calsafen.app.ui.store;

import okhttp3.Callback;

import java.io.IOException;
import java.io.Serializable;

/**
 * Kinds 0 and 1 expect an IOException in value; any other kind expects a String message and a
 * RegionCategoryActivity-free StoreCouponActivity$2 owner.
 */
public final class StoreCouponErrorRunnable implements Runnable {
    public final int kind;
    public final Callback owner;
    public final Serializable value;

    public StoreCouponErrorRunnable(Callback owner, Serializable value, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                StoreCouponActivity$1.showNetworkError((StoreCouponActivity$1) owner, (IOException) value);
                return;
            case 1:
                StoreCouponActivity$2.showNetworkError((StoreCouponActivity$2) owner, (IOException) value);
                return;
            default:
                StoreCouponActivity$2.showResponseMessage((StoreCouponActivity$2) owner, (java.lang.String) value);
                return;
        }
    }
}
