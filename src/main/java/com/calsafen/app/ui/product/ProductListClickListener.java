/*
 * Sends clicks on the product list screen to the activity by kind: the sort and type menus,
 * opening the filter drawer, closing the screen, and, by default, closing the drawer.
 */
package com.calsafen.app.ui.product;

import android.view.View;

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
                activity.showSortMenu(view);
                break;
            case 1:
                activity.showTypeMenu(view);
                break;
            case 2:
                activity.showFilterDrawer();
                break;
            // Kinds 3 and 4 take the same action and end the activity.
            case 3:
                activity.finish();
                break;
            case 4:
                activity.finish();
                break;
            default:
                activity.closeFilterDrawer();
                break;
        }
    }
}
