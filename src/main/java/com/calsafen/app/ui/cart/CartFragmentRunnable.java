/*
 * Packages one of four ShoppingCartFragment actions as a Runnable, chosen by the index given at
 * construction.
 */
package com.calsafen.app.ui.cart;

public final class CartFragmentRunnable implements Runnable {
    public final int caseIndex;
    public final ShoppingCartFragment fragment;

    public CartFragmentRunnable(ShoppingCartFragment shoppingCartFragment, int caseIndex) {
        this.caseIndex = caseIndex;
        this.fragment = shoppingCartFragment;
    }

    @Override
    public final void run() {
        // There is no explicit case 3: index 3, like any value outside 0 to 2, falls to the
        // default and opens order confirmation.
        switch (this.caseIndex) {
            case 0:
                this.fragment.showNotLoggedInLayout();
                return;
            case 1:
                this.fragment.onInvalidGoodsCleared();
                return;
            case 2:
                this.fragment.runThirdTask();
                return;
            default:
                this.fragment.openOrderConfirm();
                return;
        }
    }
}
