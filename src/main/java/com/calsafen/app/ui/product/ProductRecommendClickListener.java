/*
 * Serves clicks for three different screens, with kind selecting how target and payload are cast.
 * Kind 0 calls the recommendation adapter with a RecommendGood, kind 1 calls the detail activity
 * with an AlertDialog, and any other kind calls the search activity with an EditText.
 */
package com.calsafen.app.ui.product;

import android.view.View;
import android.widget.EditText;

import com.calsafen.app.model.RecommendGood;

import androidx.appcompat.app.AlertDialog;

public final class ProductRecommendClickListener
        implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object payload;

    public ProductRecommendClickListener(Object target,
                                         int kind,
                                         Object payload) {
        this.kind = kind;
        // Both objects are typed Object and are checked only by the casts in onClick, so a wrong
        // pairing fails at click time.
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ((ProductReviewActivity.ShopRecommendationAdapter) target).handleItemClick(
                        (RecommendGood) payload,
                        view
                );
                break;
            case 1:
                ((ProductDetailActivity) target).onLoginConfirmClick(
                        (AlertDialog) payload,
                        view
                );
                break;
            default:
                ((ProductSearchActivity) target).runSearchFromEditorClick(
                        (EditText) payload,
                        view
                );
                break;
        }
    }
}
