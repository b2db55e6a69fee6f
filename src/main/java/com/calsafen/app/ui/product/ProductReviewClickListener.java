/*
 * Routes clicks on the review screen to the activity by kind: 0 goes back, 1 views more, and 2 to
 * 5 select the all, with-image, good and medium filters. Any kind above 5 or below 0 selects the
 * bad-review filter, since that is the default branch.
 */
package com.calsafen.app.ui.product;

import android.view.View;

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
                activity.onBackClicked(view);
                break;
            case 1:
                activity.onViewMoreClicked(view);
                break;
            case 2:
                activity.onFilterAllClicked(view);
                break;
            case 3:
                activity.onFilterWithImageClicked(view);
                break;
            case 4:
                activity.onFilterGoodClicked(view);
                break;
            case 5:
                activity.onFilterMediumClicked(view);
                break;
            default:
                activity.onFilterBadClicked(view);
                break;
        }
    }
}
