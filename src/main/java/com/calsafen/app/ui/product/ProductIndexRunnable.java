package com.calsafen.app.ui.product;

/**
 * Carries one int alongside the target, used as a review count or cart count depending on kind.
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
                ((ReviewCountCallback) target).showCount(index);
                break;
            default:
                ((CartListCallback) target).setCart(index);
                break;
        }
    }
}
