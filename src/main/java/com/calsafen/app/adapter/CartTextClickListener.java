/*
 * Click handler for a cart row's quantity controls. Mode 0 goes to CartGoodsAdapter's decrement
 * handler and every other mode goes to its increment handler; each gets the adapter, the quantity
 * TextView and the row's JSON data.
 */
package com.calsafen.app.adapter;

import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

public final class CartTextClickListener implements View.OnClickListener {
    public final int mode;
    public final CartGoodsAdapter adapter;
    public final TextView textView;
    public final JSONObject data;

    public CartTextClickListener(CartGoodsAdapter adapter, TextView textView, JSONObject data,int mode) {
        this.mode=mode;
        this.adapter = adapter;
        this.textView = textView;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode){
            case 0:
                CartGoodsAdapter.decrementQuantityClick(this.adapter,this.textView,this.data,view);
                break;
            // Any nonzero mode increments, not just 1.
            default:
                CartGoodsAdapter.incrementQuantityClick(this.adapter,this.textView,this.data,view);
        }
    }
}
