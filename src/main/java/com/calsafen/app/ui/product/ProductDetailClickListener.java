package com.calsafen.app.ui.product;

import android.view.View;

/**
 * One listener class serving many views of the detail screen; kind picks the handler, and each
 * view must be built with its own kind.
 */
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
        // Reordering these case numbers changes which handler every existing listener instance
        // invokes, since kind values are assigned where listeners are created.
        switch (kind) {
            case 0:
                ProductDetailActivity.handleLegacyViewMoreClick(activity, view);
                break;
            case 1:
                ProductDetailActivity.dispatchInitViewsFirstClick(activity, view);
                break;
            case 2:
                ProductDetailActivity.invokeNavigateToProductReviews(activity, view);
                break;
            case 3:
                ProductDetailActivity.forwardInitViewsClick11(activity, view);
                break;
            case 4:
                ProductDetailActivity.forwardInitViewsClick12(activity, view);
                break;
            case 5:
                ProductDetailActivity.handleInitViewsClick(activity, view);
                break;
            case 6:
                ProductDetailActivity.dispatchSpecDialogClick(activity, view);
                break;
            case 7:
                ProductDetailActivity.forwardInitViewsClick2(activity, view);
                break;
            case 8:
                ProductDetailActivity.onBackClick(activity, view);
                break;
            case 9:
                ProductDetailActivity.dispatchInitViews4Click(activity, view);
                break;
            case 10:
                ProductDetailActivity.forwardInitViewsClick5(activity, view);
                break;
            case 11:
                ProductDetailActivity.invokeNavigateToCart(activity, view);
                break;
            case 12:
                ProductDetailActivity.dispatchInitViews7Click(activity, view);
                break;
            case 13:
                ProductDetailActivity.dispatchInitViews8Click(activity, view);
                break;
            case 14:
                ProductDetailActivity.dispatchInitViewsSecondClick(activity, view);
                break;
            case 15:
                ProductDetailActivity.dispatchSpecDialog18Click(activity, view);
                break;
            case 16:
                ProductDetailActivity.forwardSpecDialogClick19(activity, view);
                break;
            case 17:
                ProductDetailActivity.forwardSpecDialogClick20(activity, view);
                break;
            // Kinds 18 and above all reach this handler, so a new kind added without a case would
            // quietly run it.
            default:
                ProductDetailActivity.handleSpecDialogClick(activity, view);
                break;
        }
    }
}
