package com.calsafen.app.ui.cart;

import okhttp3.Callback;

/**
 * Carries a text payload alongside the callback so a message handler can run later with it, for
 * example on another thread.
 */
public final class CartFragment8Runnable implements Runnable {
    public final int caseIndex;
    public final Callback target;
    public final String text;

    public CartFragment8Runnable(Callback callback, String text, int caseIndex) {
        this.caseIndex = caseIndex;
        this.target = callback;
        this.text = text;
    }

    @Override
    public final void run() {
        // Cases 0 and 1 cast target to ShoppingCartFragment.StoreTypeCallback and the default casts
        // to ShoppingCartFragment.ChangeNumCallback, so the callback's real type must agree with the
        // index.
        switch (this.caseIndex) {
            case 0:
                ((ShoppingCartFragment.StoreTypeCallback) this.target).showEnterNormalStoreFailedToast(this.text);
                return;
            case 1:
                ((ShoppingCartFragment.StoreTypeCallback) this.target).showParseFailedEnterNormalStore(this.text);
                return;
            default:
                ((ShoppingCartFragment.ChangeNumCallback) this.target).showChangeMessageToast(this.text);
                return;
        }
    }
}
