package com.calsafen.app.ui.cart;

/**
 * Runnable that forwards to one of four static ShoppingCartFragment entry points, chosen by the
 * caseIndex fixed at construction.
 */
public final class CartFragmentRunnable implements Runnable {
    public final int caseIndex;
    public final ShoppingCartFragment fragment;

    public CartFragmentRunnable(ShoppingCartFragment shoppingCartFragment, int caseIndex) {
        this.caseIndex = caseIndex;
        this.fragment = shoppingCartFragment;
    }

    @Override
    public final void run() {
        // Any caseIndex other than 0, 1 or 2 falls through to the fourth task, so a mistyped index
        // runs that task instead of failing.
        switch (this.caseIndex) {
            case 0:
                ShoppingCartFragment.runFirstTask(this.fragment);
                return;
            case 1:
                ShoppingCartFragment.runSecondTask(this.fragment);
                return;
            case 2:
                ShoppingCartFragment.runThirdTask(this.fragment);
                return;
            default:
                ShoppingCartFragment.runFourthTask(this.fragment);
                return;
        }
    }
}
