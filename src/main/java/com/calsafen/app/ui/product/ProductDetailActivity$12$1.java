package com.calsafen.app.ui.product;

import com.google.gson.reflect.TypeToken;
import com.calsafen.app.model.ProductDetailStoreRecommendGood;

import java.util.List;

/**
 * An anonymous TypeToken subclass keeps the generic type List<ProductDetailStoreRecommendGood> at
 * runtime, so Gson can build typed list elements.
 */
class ProductDetailActivity$12$1 extends TypeToken<List<ProductDetailStoreRecommendGood>> {
    final ProductDetailActivity$12 outer;

    public ProductDetailActivity$12$1(ProductDetailActivity$12 outer) {
        super();
        this.outer = outer;
    }
}
