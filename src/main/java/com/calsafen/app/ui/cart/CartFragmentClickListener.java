package com.calsafen.app.ui.cart;

import android.view.View;

/**
 * One click listener class serves six ShoppingCartFragment views; the clicked view is passed
 * through unchanged.
 */
public final class CartFragmentClickListener implements View.OnClickListener {
    public final int caseIndex;
    public final ShoppingCartFragment fragment;

    public CartFragmentClickListener(ShoppingCartFragment shoppingCartFragment, int caseIndex) {
        this.caseIndex = caseIndex;
        this.fragment = shoppingCartFragment;
    }

    @Override
    public final void onClick(View view) {
        // Indexes 0 to 4 map to the first five handlers; every other value, including negatives,
        // reaches the sixth.
        switch (this.caseIndex) {
            case 0:
                ShoppingCartFragment.onFirstViewClick(this.fragment, view);
                return;
            case 1:
                ShoppingCartFragment.onSecondViewClick(this.fragment, view);
                return;
            case 2:
                ShoppingCartFragment.onThirdViewClick(this.fragment, view);
                return;
            case 3:
                ShoppingCartFragment.onFourthViewClick(this.fragment, view);
                return;
            case 4:
                ShoppingCartFragment.onFifthViewClick(this.fragment, view);
                return;
            default:
                ShoppingCartFragment.onSixthViewClick(this.fragment, view);
                return;
        }
    }
}
