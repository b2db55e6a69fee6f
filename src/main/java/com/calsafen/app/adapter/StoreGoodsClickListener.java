/*
 * Captures a store goods adapter, one goods item and a kind; on click it passes the adapter, item
 * and view to a static adapter method, kind 0 to dispatchItemClick and every other value to
 * dispatchAddToCartClick.
 */
package com.calsafen.app.adapter;

import android.view.View;

import com.calsafen.app.model.StoreGoods;

/**
 * Forwards a click on store goods to one of two adapter handlers, chosen by {@code kind}.
 */
public final class StoreGoodsClickListener implements View.OnClickListener {

    public final int kind;
    public final StoreGoodsAdapter adapter;
    public final StoreGoods goods;

    public StoreGoodsClickListener(StoreGoodsAdapter adapter, StoreGoods goods, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.goods = goods;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                StoreGoodsAdapter.dispatchItemClick(adapter, goods, view);
                break;
            default:
                StoreGoodsAdapter.dispatchAddToCartClick(adapter, goods, view);
                break;
        }
    }
}
