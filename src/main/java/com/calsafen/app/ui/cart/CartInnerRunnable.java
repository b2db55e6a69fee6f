/*
 * Packages a call on one of three ShoppingCartFragment callback types as a Runnable; the target is
 * held as Object and cast per index.
 */
package com.calsafen.app.ui.cart;

public final class CartInnerRunnable implements Runnable {
    public final int caseIndex;
    public final Object target;

    public CartInnerRunnable(int caseIndex, Object target) {
        this.caseIndex = caseIndex;
        this.target = target;
    }

    @Override
    public final void run() {
        // The target's real type must match the index: CartCheckChangedListener for 0,
        // CartListCallback for 1 and StoreTypeCallback for anything else. Otherwise the cast
        // throws ClassCastException when the runnable runs, not when it is built.
        switch (this.caseIndex) {
            case 0:
                ((ShoppingCartFragment.CartCheckChangedListener) this.target).runTask();
                return;
            case 1:
                ((ShoppingCartFragment.CartListCallback) this.target).runTask();
                return;
            default:
                ((ShoppingCartFragment.StoreTypeCallback) this.target).showLoginExpiredToast();
                return;
        }
    }
}
