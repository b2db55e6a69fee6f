/*
 * Routes a view click to one of three RegionCategoryActivity handlers chosen by kind: 0 goes to
 * the back handler, 1 to sale sort, and anything else to price sort. The clicked view is passed
 * through to the handler.
 */
package com.calsafen.app.ui.region;

import android.view.View;

public final class RegionClickListener implements View.OnClickListener {
    public final int kind;
    public final RegionCategoryActivity activity;

    public RegionClickListener(RegionCategoryActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:  activity.handleBackClick(view);      break;
            case 1:  activity.handleSaleSortClick(view);  break;
            default: activity.handlePriceSortClick(view); break;
        }
    }
}
