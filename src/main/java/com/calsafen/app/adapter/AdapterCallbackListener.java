/*
 * Adapts one wrapped object to three callback interfaces, each method casting target to the type
 * its callback needs: a secondary category adapter, a store list adapter, or a product list view
 * holder. Only the callback matching the wrapped type may fire; any other throws
 * ClassCastException.
 */
package com.calsafen.app.adapter;

import app.common.SuccessCallback;

import com.calsafen.app.model.Category;
import com.calsafen.app.model.StoreGoodsPreview;

/**
 * Forwards category, preview and success callbacks to the adapter or view holder it wraps.
 */
public final class AdapterCallbackListener implements SuccessCallback, ThirdCategoryAdapter.OnCategoryClickListener, StoreGoodsPreviewAdapter.OnItemClickListener {

    public final Object target;

    public AdapterCallbackListener(Object target) {
        this.target = target;
    }

    @Override
    public void onCategoryClick(Category category) {
        ((SecondaryCategoryAdapter) target).notifyCategoryClick(category);
    }

    @Override
    public void onItemClick(StoreGoodsPreview preview) {
        StoreListAdapter.onGoodsPreviewClick((StoreListAdapter) target, preview);
    }

    @Override
    public void onSuccess() {
        ProductListAdapter.onDataLoaded((ProductListAdapter.ViewHolder) target);
    }
}
