package com.calsafen.app.ui.cart;

public final class CartFragment7Runnable implements Runnable {
    public final int caseIndex;
    public final ShoppingCartFragment$7 target;

    public CartFragment7Runnable(ShoppingCartFragment$7 callback, int caseIndex) {
        this.caseIndex = caseIndex;
        this.target = callback;
    }

    @Override
    public final void run() {
        // Indexes 0 and 1 are explicit; any other value runs the third task.
        switch (this.caseIndex) {
            case 0:
                ShoppingCartFragment$7.runFirstTask(this.target);
                return;
            case 1:
                ShoppingCartFragment$7.runSecondTask(this.target);
                return;
            default:
                ShoppingCartFragment$7.runThirdTask(this.target);
                return;
        }
    }
}
