/*
 * Lets one listener class serve the sort buttons of DecorateProductFragment. Each instance is
 * built with its button's kind and forwards the click to the matching sort method, ignoring the
 * clicked View.
 */
package com.calsafen.app.ui.store;

import android.view.View;

public final class DecorateProductClickRouter implements View.OnClickListener {
    /**
     * Final and read only in onClick, so each sort button needs its own router built with its own
     * value.
     */
    public final int kind;
    public final DecorateProductFragment target;

    public DecorateProductClickRouter(DecorateProductFragment target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Kind 2 toggles the price order, while kind 3 and any unknown value select popularity.
        switch (this.kind) {
            case 0:
                this.target.selectComprehensiveSort();
                return;
            case 1:
                this.target.selectSalesSort();
                return;
            case 2:
                this.target.togglePriceSort();
                return;
            default:
                this.target.selectPopularitySort();

                return;
        }
    }
}
