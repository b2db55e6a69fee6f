package com.calsafen.app.ui.product;

import android.view.View;
import android.widget.EditText;

import com.calsafen.app.model.RecommendGood;

import dialog.AlertDialog2;

/**
 * Click listener whose target and payload types depend on kind: adapter and item, detail screen
 * and dialog, or search screen and input field.
 */
public final class ProductRecommendClickListener
        implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object payload;

    public ProductRecommendClickListener(Object target,
                                         int kind,
                                         Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ProductReviewActivity.ShopRecommendationAdapter.handleItemClick(
                        (ProductReviewActivity.ShopRecommendationAdapter) target,
                        (RecommendGood) payload,
                        view
                );
                break;
            case 1:
                ProductDetailActivity.dispatchLoginConfirmClick(
                        (ProductDetailActivity) target,
                        (AlertDialog2) payload,
                        view
                );
                break;
            // Kinds 2 and above cast target to ProductSearchActivity and payload to EditText;
            // other pairings throw ClassCastException on click.
            default:
                ProductSearchActivity.runSearchFromEditorClick(
                        (ProductSearchActivity) target,
                        (EditText) payload,
                        view
                );
                break;
        }
    }
}
