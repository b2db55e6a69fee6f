/*
 * Defers a call that takes one boolean: run() casts target by kind and hands the flag to the
 * favorite-success handler for kind 0, or to the review screen's not-logged-in handler for every
 * other kind.
 */
package com.calsafen.app.ui.product;

public final class ProductBooleanRunnable
        implements Runnable {
    public final Object target;
    public final int kind;
    public final boolean flag;

    public ProductBooleanRunnable(int kind,
                                  Object target,
                                  boolean flag) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((ProductDetailActivity$17) target).onFavoriteSuccess(flag);
                break;
            default:
                ((ProductReviewActivity) target).handleNotLoggedIn(flag);
                break;
        }
    }
}
