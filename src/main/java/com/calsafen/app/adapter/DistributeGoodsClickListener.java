/*
 * Holds an adapter, one goods item and a kind, and on click passes the goods and clicked view to
 * one of the adapter's two handlers: kind 0 goes to handleGoodsClick, every other value to
 * handlePromoteClick.
 */
package com.calsafen.app.adapter;

import android.view.View;

import com.calsafen.app.model.DistributeGoods;

/**
 * Forwards a click on distribute goods to one of two adapter handlers, chosen by {@code kind}.
 */
public final class DistributeGoodsClickListener implements View.OnClickListener {

    public final int kind;
    public final DistributeGoodsAdapter adapter;
    public final DistributeGoods goods;

    public DistributeGoodsClickListener(DistributeGoodsAdapter adapter, DistributeGoods goods, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.goods = goods;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                adapter.handleGoodsClick(goods, view);
                break;
            default:
                adapter.handlePromoteClick(goods, view);
                break;
        }
    }
}
