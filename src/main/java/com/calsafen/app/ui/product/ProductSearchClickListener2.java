/*
 * Routes a click by kind to one of three targets: a static detail-screen helper given the
 * AlertDialog for kind 0, the search activity's back handler for kind 1, and the search fragment's
 * clear-history handler for any other kind.
 */
package com.calsafen.app.ui.product;

import android.view.View;

public final class ProductSearchClickListener2
        implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ProductSearchClickListener2(int kind,
                                       Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ProductDetailActivity.invokeLoginDialogButtonClick(
                        (androidx.appcompat.app.AlertDialog) target,
                        view
                );
                break;
            case 1:
                ((ProductSearchActivity) target).runBackFromButtonClick(view);
                break;
            default:
                ((ProductSearchFragment) target).onClearHistoryClick(view);
                break;
        }
    }
}
