/*
 * Click handler for a cart row that passes each click to one of two static handlers on
 * CartGoodsAdapter. The mode fixed at construction picks the handler, and the handler receives the
 * adapter, the target and the JSON data captured at that time.
 */
package com.calsafen.app.adapter;

import android.view.View;

import org.json.JSONObject;

public final class CartGoodsClickListener implements View.OnClickListener {
    public final int mode;
    public final CartGoodsAdapter adapter;
    public final Object target;
    public final JSONObject data;

    public CartGoodsClickListener(CartGoodsAdapter adapter, Object target, JSONObject data,int mode) {
        this.mode=mode;
        this.adapter = adapter;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 casts target to StoreViewHolder. Any other mode casts it to String, so the target
        // must match the mode or the click throws ClassCastException.
        switch (this.mode){
            case 0:
                CartGoodsAdapter.StoreViewHolder holder=(CartGoodsAdapter.StoreViewHolder)this.target;
                CartGoodsAdapter.storeCheckClick(this.adapter,holder,this.data,view);
                break;
            default:
                CartGoodsAdapter.storeInfoClick(this.adapter,(String)this.target,this.data,view);
        }
    }
}
