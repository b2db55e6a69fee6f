/*
 * Captures an adapter, a point goods item, its list position and a kind; on click it calls a
 * static adapter handler with all four values' data plus the view, kind 0 going to
 * onPointGoodsAddClick and any other to onPointGoodsItemClick.
 */
package com.calsafen.app.adapter;

import android.view.View;

import com.calsafen.app.model.PointGoodsItem;

/**
 * Forwards a click on a point goods item to one of two adapter handlers, chosen by {@code kind}.
 */
public final class PointGoodsClickListener implements View.OnClickListener {

    public final int kind;
    public final PointGoodsAdapter adapter;
    public final PointGoodsItem item;
    /**
     * Fixed at construction, so it keeps the value from bind time even if the list later shifts.
     */
    public final int position;

    public PointGoodsClickListener(PointGoodsAdapter adapter, PointGoodsItem item, int position, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                PointGoodsAdapter.onPointGoodsAddClick(adapter, item, position, view);
                break;
            default:
                PointGoodsAdapter.onPointGoodsItemClick(adapter, item, position, view);
                break;
        }
    }
}
