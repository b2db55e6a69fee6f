package com.calsafen.app.ui.product;

import android.view.View;

/**
 * Click handler for the list screen's tabs, header, title and drawer; kind picks which.
 */
public final class ProductListClickListener
        implements View.OnClickListener {
    public final int kind;
    public final ProductListActivity activity;

    public ProductListClickListener(ProductListActivity activity,
                                    int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ProductListActivity.onSortTabClick(activity, view);
                break;
            case 1:
                ProductListActivity.onTypeTabClick(activity, view);
                break;
            case 2:
                ProductListActivity.onFilterTabClick(activity, view);
                break;
            case 3:
                ProductListActivity.onHeaderCloseClick(activity, view);
                break;
            case 4:
                ProductListActivity.onTitleBackClick(activity, view);
                break;
            // Kinds 5 and above close the drawer.
            default:
                ProductListActivity.onDrawerCloseClick(activity, view);
                break;
        }
    }
}
