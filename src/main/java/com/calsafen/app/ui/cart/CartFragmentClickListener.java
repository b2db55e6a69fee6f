/*
 * Routes clicks from several views to ShoppingCartFragment handlers; each listener instance is
 * bound to one handler by the index it is built with.
 */
package com.calsafen.app.ui.cart;

import android.view.View;

public final class CartFragmentClickListener implements View.OnClickListener {
    public final int caseIndex;
    public final ShoppingCartFragment fragment;

    public CartFragmentClickListener(ShoppingCartFragment shoppingCartFragment, int caseIndex) {
        this.caseIndex = caseIndex;
        this.fragment = shoppingCartFragment;
    }

    @Override
    public final void onClick(View view) {
        // Indices 0, 1 and 4 pass the clicked view on, while 2, 3 and the default call handlers
        // that take no view. Every value outside 0 to 4 clears invalid goods, so a new case needs
        // an index the switch does not yet list.
        switch (this.caseIndex) {
            case 0:
                this.fragment.onFirstViewClick(view);
                return;
            case 1:
                this.fragment.onSecondViewClick(view);
                return;
            case 2:
                this.fragment.handleSelectAllClick();
                return;
            case 3:
                this.fragment.handleCheckoutClick();
                return;
            case 4:
                this.fragment.onFifthViewClick(view);
                return;
            default:
                this.fragment.clearInvalidGoods();
                return;
        }
    }
}
