package com.calsafen.app.ui.product;

import android.view.View;

/**
 * Click listener shared by the detail and search screens; target is a dialog, an activity or a
 * fragment, depending on kind.
 */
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
                ProductDetailActivity.onConfirmDialogClick(
                        (dialog.AlertDialog2) target,
                        view
                );
                break;
            case 1:
                ProductSearchActivity.runBackFromButtonClick(
                        (ProductSearchActivity) target,
                        view
                );
                break;
            // Any kind other than 0 or 1 casts target to ProductSearchFragment.
            default:
                ProductSearchFragment.forwardViewCreatedClick(
                        (ProductSearchFragment) target,
                        view
                );
                break;
        }
    }
}
