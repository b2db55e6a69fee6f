package com.calsafen.app.ui.product;

/**
 * Passes a response text to a list-fragment callback; kind 0 applies it and any other kind shows
 * it as an error.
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
