package com.calsafen.app.ui.product;

/**
 * Passes a response text to a list-fragment callback; kind 0 applies it and any other kind shows
 * it as an error.
 */
public final class ProductListFragmentRunnable
        implements Runnable {
    public final ProductListFragment$3 target;
    public final String text;
    public final int kind;

    public ProductListFragmentRunnable(ProductListFragment$3 target,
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
                ProductListFragment$3.applyResponseText(target, text);
                break;
            default:
                ProductListFragment$3.showErrorText(target, text);
                break;
        }
    }
}
