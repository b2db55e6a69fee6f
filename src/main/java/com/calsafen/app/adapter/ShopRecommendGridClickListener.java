package com.calsafen.app.adapter;

import android.view.View;

import com.calsafen.app.model.RecommendGood;

/**
 * Forwards a click on a recommended good to one of two adapter handlers, chosen by {@code kind}.
 */
public final class ShopRecommendGridClickListener implements View.OnClickListener {

    public final int kind;
    public final ShopRecommendGridAdapter adapter;
    public final RecommendGood good;

    /**
     * Adapter and good are held as given and passed on when clicked.
     */
    public ShopRecommendGridClickListener(ShopRecommendGridAdapter adapter, RecommendGood good, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.good = good;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 dispatches the product click; any other value dispatches add-to-cart.
        switch (kind) {
            case 0:
                adapter.startProductDetail(good, view);
                break;
            default:
                adapter.addProductToCart(good, view);
                break;
        }
    }
}
