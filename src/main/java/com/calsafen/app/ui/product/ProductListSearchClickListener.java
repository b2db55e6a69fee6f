/*
 * Handles the reset and confirm buttons of the price filter by passing both input fields and the
 * clicked view to the list activity; kind 0 resets and any other kind confirms.
 */
package com.calsafen.app.ui.product;

import android.view.View;
import android.widget.EditText;

public final class ProductListSearchClickListener
        implements View.OnClickListener {
    public final int kind;
    public final ProductListActivity activity;
    /**
     * Holds the constructor's minInput, while secondInput holds maxInput; both are passed on in
     * that order.
     */
    public final EditText firstInput;
    public final EditText secondInput;

    public ProductListSearchClickListener(ProductListActivity activity,
                                          EditText minInput,
                                          EditText maxInput,
                                          int kind) {
        this.kind = kind;
        this.activity = activity;
        this.firstInput = minInput;
        this.secondInput = maxInput;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                activity.onResetPriceClick(
                        firstInput,
                        secondInput,
                        view
                );
                break;
            default:
                // The handler receives the fields themselves rather than their text, so it reads
                // the values at click time.
                activity.onConfirmPriceClick(
                        firstInput,
                        secondInput,
                        view
                );
                break;
        }
    }
}
