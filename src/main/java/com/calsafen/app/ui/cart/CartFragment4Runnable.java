/*
 * Packages a call to one of two toast methods on a ShoppingCartFragment.CheckedCartsCallback as a
 * Runnable, with the method chosen by the index given at construction.
 */
package com.calsafen.app.ui.cart;

public final class CartFragment4Runnable implements Runnable {
    public final int caseIndex;
    public final ShoppingCartFragment.CheckedCartsCallback target;

    public CartFragment4Runnable(ShoppingCartFragment.CheckedCartsCallback callback, int caseIndex) {
        this.caseIndex = caseIndex;
        this.target = callback;
    }

    @Override
    public final void run() {
        // Index 0 selects the network-error toast, and every other value falls to the sync-failed
        // toast, negative values included.
        switch (this.caseIndex) {
            case 0:
                this.target.showNetworkErrorToast();
                return;
            default:
                this.target.showSyncFailedToast();
                return;
        }
    }
}
