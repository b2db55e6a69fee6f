package com.calsafen.app.ui.product;

/**
 * Passes a store id to the list fragment's store-type callback, which opens it as a normal store:
 * kind 0 after a failed request, any other kind after an answer that could not be read.
 */
public final class ProductListFragmentRunnable
        implements Runnable {
    public final ProductListFragment.StoreTypeCallback target;
    public final String text;
    public final int kind;

    public ProductListFragmentRunnable(ProductListFragment.StoreTypeCallback target,
                                       String text,
                                       int kind) {
        this.kind = kind;
        this.target = target;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                target.applyResponseText(text);
                break;
            default:
                target.showErrorText(text);
                break;
        }
    }
}
