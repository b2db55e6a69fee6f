/*
 * Sends a click on the home search area to HomeSearchViewHolder, together with the stored listener
 * and the clicked view. The variant fixed at construction selects the handler.
 */
package com.calsafen.app.ui.home.viewholder;

import android.view.View;

public final class SearchClickListener implements View.OnClickListener {
    public final int variant;
    public final HomeSearchViewHolder.OnSearchClickListener listener;

    public SearchClickListener(HomeSearchViewHolder.OnSearchClickListener listener, int variant) {
        this.variant = variant;
        this.listener = listener;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        // Variant 0 is the search box. Every other value goes to the search icon handler.
        switch (this.variant) {
            case 0:
                HomeSearchViewHolder.dispatchSearchBoxClick(this.listener, v);
                return;
            default:
                HomeSearchViewHolder.dispatchSearchIconClick(this.listener, v);
                return;
        }
    }
}
