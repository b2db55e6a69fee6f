/*
 * Packages a call to one of three change-failed toast methods on a
 * ShoppingCartFragment.ChangeNumCallback as a Runnable, picked by the index stored at
 * construction.
 */
package com.calsafen.app.ui.cart;

public final class CartFragment7Runnable implements Runnable {
    public final int caseIndex;
    public final ShoppingCartFragment.ChangeNumCallback target;

    public CartFragment7Runnable(ShoppingCartFragment.ChangeNumCallback callback, int caseIndex) {
        this.caseIndex = caseIndex;
        this.target = callback;
    }

    @Override
    public final void run() {
        // Index 0 maps to the failure variant and 1 to the response variant. Any other value goes
        // to the UI variant, so an out-of-range index still shows a toast.
        switch (this.caseIndex) {
            case 0:
                this.target.showChangeFailedToastOnFailure();
                return;
            case 1:
                this.target.showChangeFailedToastOnResponse();
                return;
            default:
                this.target.showChangeFailedToastOnUi();
                return;
        }
    }
}
