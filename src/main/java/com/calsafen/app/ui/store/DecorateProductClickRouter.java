package com.calsafen.app.ui.store;

import android.view.View;

/**
 * One listener class for the sort controls of DecorateProductFragment, with the control chosen by
 * kind.
 */
public final class DecorateProductClickRouter implements View.OnClickListener {
    public final int kind;
    public final DecorateProductFragment target;

    public DecorateProductClickRouter(DecorateProductFragment target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Kind 2 toggles the price order, while kind 3 and any unknown value always set it to
        // descending.
        switch (this.kind) {
            case 0:
                DecorateProductFragment.selectComprehensiveSort(this.target, view);
                return;
            case 1:
                DecorateProductFragment.selectSalesSort(this.target, view);
                return;
            case 2:
                DecorateProductFragment.togglePriceSort(this.target, view);
                return;
            default:
                DecorateProductFragment.selectPriceDescending(this.target, view);
                return;
        }
    }
}
