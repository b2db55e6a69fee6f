package com.calsafen.app.ui.product;

import android.view.View;

/**
 * Back, view-more and review filter clicks for the review screen; kind selects one.
 */
public final class ProductReviewClickListener
        implements View.OnClickListener {
    public final int kind;
    public final ProductReviewActivity activity;

    public ProductReviewClickListener(ProductReviewActivity activity,
                                      int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ProductReviewActivity.onBackClicked(activity, view);
                break;
            case 1:
                ProductReviewActivity.onViewMoreClicked(activity, view);
                break;
            case 2:
                ProductReviewActivity.onFilterAllClicked(activity, view);
                break;
            case 3:
                ProductReviewActivity.onFilterWithImageClicked(activity, view);
                break;
            case 4:
                ProductReviewActivity.onFilterGoodClicked(activity, view);
                break;
            case 5:
                ProductReviewActivity.onFilterMediumClicked(activity, view);
                break;
            // Kinds 6 and above select the bad-review filter.
            default:
                ProductReviewActivity.onFilterBadClicked(activity, view);
                break;
        }
    }
}
