package com.calsafen.app.ui.product;

import android.view.View;

/**
 * Routes one view click to a handler on the fragment; the action code chooses hot word or
 * history word handling.
 */
public final class ProductSearchClickListener implements View.OnClickListener {

    public final ProductSearchFragment fragment;

    public final String keyword;

    public final int action;

    public ProductSearchClickListener(ProductSearchFragment fragment, String keyword, int action) {
        this.action = action;
        this.fragment = fragment;
        this.keyword = keyword;
    }

    @Override
    public void onClick(View v) {
        // action 0 selects the hot word handler, any other value the history word handler
        switch (action) {
            case 0:
                fragment.onHotWordClick(keyword, v);
                break;
            // Any non-zero action falls through to history handling.
            default:
                fragment.onHistoryChipClick(keyword, v);
        }
    }
}
