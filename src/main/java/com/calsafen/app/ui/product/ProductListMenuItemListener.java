/*
 * Hands popup menu item clicks to the list activity: kind 0 goes to the sort handler and any other
 * kind to the type handler. It returns that handler's boolean, so PopupMenu learns whether the
 * click was consumed.
 */
package com.calsafen.app.ui.product;

import android.view.MenuItem;
import android.widget.PopupMenu;

public final class ProductListMenuItemListener
        implements PopupMenu.OnMenuItemClickListener {
    public final int kind;
    public final ProductListActivity activity;

    public ProductListMenuItemListener(ProductListActivity activity,
                                       int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        switch (kind) {
            case 0:
                return activity.onSortMenuItemClick(
                        menuItem
                );
            default:
                return activity.onTypeMenuItemClick(
                        menuItem
                );
        }
    }
}
