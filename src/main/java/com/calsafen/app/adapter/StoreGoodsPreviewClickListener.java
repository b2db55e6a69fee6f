package com.calsafen.app.adapter;

import android.view.View;

import com.calsafen.app.model.StoreGoodsPreview;

/**
 * Forwards a click on a store goods preview to one of two adapter handlers, chosen by {@code kind}.
 */
public final class StoreGoodsPreviewClickListener implements View.OnClickListener {

    public final int kind;
    public final StoreGoodsPreviewAdapter adapter;
    public final StoreGoodsPreview preview;

    /**
     * Adapter and preview are held as given and passed on when clicked.
     */
    public StoreGoodsPreviewClickListener(StoreGoodsPreviewAdapter adapter, StoreGoodsPreview preview, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.preview = preview;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 dispatches the item click; any other value opens the product detail.
        switch (kind) {
            case 0:
                StoreGoodsPreviewAdapter.dispatchItemClick(adapter, preview, view);
                break;
            default:
                adapter.openProductDetail(preview, view);
                break;
        }
    }
}
