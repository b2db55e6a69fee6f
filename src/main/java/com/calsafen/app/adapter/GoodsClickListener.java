package com.calsafen.app.adapter;

import android.view.View;

import com.calsafen.app.model.RecommendGood;

import org.json.JSONObject;

/**
 * Forwards a click on cart goods or recommended goods to the matching adapter handler,
 * chosen by {@code kind}.
 */
public final class GoodsClickListener implements View.OnClickListener {

    /**
     * Fixed at construction; decides both the handler and the type data must hold.
     */
    public final int kind;
    public final Object data;

    public GoodsClickListener(int kind, Object data) {
        this.kind = kind;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        // Only 0 selects the cart handler; any other value, including negatives, falls to the
        // recommend handler, so data must then be a RecommendGood or the cast throws
        // ClassCastException.
        switch (kind) {
            case 0:
                CartGoodsAdapter.openProductDetailClick((JSONObject) data, view);
                break;
            default:
                RecommendGoodsAdapter.onRecommendGoodClick((RecommendGood) data, view);
                break;
        }
    }
}
