/*
 * Runs a stored okhttp3 Callback outcome later as a Runnable, routing it to the
 * StoreCouponActivity callback class that displays it. Kind 0 treats owner as a
 * CouponListCallback, and every other kind treats it as a ReceiveCallback. value is declared
 * Serializable because both IOException and String implement it. The casts happen only in run(),
 * so a kind that does not match surfaces there as ClassCastException.
 */
package com.calsafen.app.ui.store;

import okhttp3.Callback;

import java.io.IOException;
import java.io.Serializable;

/**
 * Kinds 0 and 1 expect an IOException in value; any other kind expects a String message and a
 * RegionCategoryActivity-free StoreCouponActivity.ReceiveCallback owner.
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
                ((StoreCouponActivity.CouponListCallback) owner).showNetworkError((IOException) value);
                return;
            case 1:
                ((StoreCouponActivity.ReceiveCallback) owner).showNetworkError((IOException) value);
                return;
            default:
                ((StoreCouponActivity.ReceiveCallback) owner).showResponseMessage((java.lang.String) value);
                return;
        }
    }
}
