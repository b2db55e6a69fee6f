package com.calsafen.app.ui.product;

/**
 * Carries one int alongside the target, used as a review count, cart count or drawer height
 * depending on kind.
 */
public final class ProductIndexRunnable
        implements Runnable {
    public final Object target;
    public final int kind;
    public final int index;

    public ProductIndexRunnable(int index,
                                int kind,
                                Object target) {
        this.kind = kind;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ProductDetailActivity$15.showReviewCount(
                        (ProductDetailActivity$15) target,
                        index
                );
                break;
            case 1:
                ProductDetailActivity$18.setCartCount(
                        (ProductDetailActivity$18) target,
                        index
                );
                break;
            // Any kind other than 0 or 1 treats index as a height for the filter drawer.
            default:
                ProductListActivity.adjustFilterDrawerHeight(
                        (ProductListActivity) target,
                        index
                );
                break;
        }
    }
}
