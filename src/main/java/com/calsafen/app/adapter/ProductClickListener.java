package com.calsafen.app.adapter;

import android.view.View;

import com.calsafen.app.model.Product;

/**
 * Forwards a click on a product to one of two adapter handlers, chosen by {@code kind}.
 */
public final class ProductClickListener implements View.OnClickListener {

    public final int kind;
    public final ProductListAdapter adapter;
    public final Product product;

    /**
     * Adapter and product are held as given and passed on when clicked.
     */
    public ProductClickListener(ProductListAdapter adapter, Product product, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.product = product;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 opens the product; any other value opens its store.
        switch (kind) {
            case 0:
                ProductListAdapter.onProductClick(adapter, product, view);
                break;
            default:
                ProductListAdapter.onStoreLayoutClick(adapter, product, view);
                break;
        }
    }
}
