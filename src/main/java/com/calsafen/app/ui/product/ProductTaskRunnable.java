package com.calsafen.app.ui.product;

import java.util.ArrayList;

/**
 * Single-argument deferred task; target's type depends on kind.
 */
public final class ProductTaskRunnable
        implements Runnable {
    public final Object target;
    public final int kind;

    public ProductTaskRunnable(int kind,
                               Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ProductDetailActivity$11.showParseError((ProductDetailActivity$11) target);
                break;
            case 1:
                ProductDetailActivity$6.updateUi((ProductDetailActivity$6) target);
                break;
            case 2:
                ProductListFragment$3.onRequestFinished((ProductListFragment$3) target);
                break;
            case 3:
                ProductReviewActivity$5.hideRecommendationCard((ProductReviewActivity$5) target);
                break;
            case 4:
                ProductSearchFragment$1.forwardHotWordsFailed((ProductSearchFragment$1) target);
                break;
            case 5:
                // Unlike the other cases, target here is the result list itself, not a callback
                // object.
                ProductSearchFragment$2.forwardSearchResults((ArrayList) target);
                break;
            case 6:
                ProductSearchFragment$2.forwardSearchFailed((ProductSearchFragment$2) target);
                break;
            // Every kind from 7 up hides the filter drawer.
            default:
                ProductListActivity.hideFilterDrawerContainer((ProductListActivity) target);
                break;
        }
    }
}
