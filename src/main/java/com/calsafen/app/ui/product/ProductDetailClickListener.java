/*
 * Routes clicks on the product detail screen to the activity. The kind number fixed at
 * construction selects which activity handler, or which static helper taking the activity,
 * receives the clicked view. Kinds 0 to 17 each map to their own handler. Any other value,
 * including negatives, falls to the buy-now dialog handler, so an out-of-range kind runs that
 * handler rather than doing nothing.
 */
package com.calsafen.app.ui.product;

import android.view.View;

public final class ProductDetailClickListener
        implements View.OnClickListener {
    public final int kind;
    public final ProductDetailActivity activity;

    public ProductDetailClickListener(ProductDetailActivity activity,
                                      int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                activity.onLegacyStoreClick(view);
                break;
            case 1:
                activity.onBackClick(view);
                break;
            case 2:
                // Kinds 2, 11 and 13 use static helpers, with the activity passed explicitly as
                // the first argument.
                ProductDetailActivity.callNavigateToProductReviews(activity, view);
                break;
            case 3:
                activity.onReviewsClick(view);
                break;
            case 4:
                activity.onCouponEntryClick(view);
                break;
            case 5:
                activity.onShareClick(view);
                break;
            case 6:
                activity.dismissSpecDialog(view);
                break;
            case 7:
                activity.onFavoriteClick(view);
                break;
            case 8:
                activity.onStoreClick(view);
                break;
            case 9:
                activity.onAddToCartClick(view);
                break;
            case 10:
                activity.onBuyNowClick(view);
                break;
            case 11:
                ProductDetailActivity.callNavigateToCart(activity, view);
                break;
            case 12:
                activity.onBuyNowFromBannerClick(view);
                break;
            case 13:
                ProductDetailActivity.dispatchSpecDialogClick(activity, view);
                break;
            case 14:
                activity.onStoreInfoClick(view);
                break;
            case 15:
                // Kinds 15 and up act on the dialog: its two quantity buttons, then add-to-cart,
                // then buy-now as the default.
                activity.decreaseDialogQuantity(view);
                break;
            case 16:
                activity.increaseDialogQuantity(view);
                break;
            case 17:
                activity.onAddToCartDialogClick(view);
                break;
            default:
                activity.onBuyNowDialogClick(view);
                break;
        }
    }
}
