/*
 * Forwards a click on a home category tab to one of two static handlers on
 * HomeCategoryTabsViewHolder, passing along the stored listener, the stored tab and the clicked
 * view. The variant fixed at construction picks the handler.
 */
package com.calsafen.app.ui.home.viewholder;

import android.view.View;

import com.calsafen.app.model.home.HomePageData;

public final class CategoryTabClickListener implements View.OnClickListener {
    public final int variant;
    public final HomeCategoryTabsViewHolder.OnTabClickListener listener;
    public final HomePageData.CategoryTabItem tab;

    public CategoryTabClickListener(HomeCategoryTabsViewHolder.OnTabClickListener listener, HomePageData.CategoryTabItem tab, int variant) {
        this.variant = variant;
        this.listener = listener;
        this.tab = tab;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        // Variant 0 goes to dispatchTabClick. Any other value, not just 1, goes to
        // dispatchTabItemClick.
        switch (this.variant) {
            case 0:
                HomeCategoryTabsViewHolder.dispatchTabClick(this.listener, this.tab, v);
                return;
            default:
                HomeCategoryTabsViewHolder.dispatchTabItemClick(this.listener, this.tab, v);
                return;
        }
    }
}
