/*
 * Supplies the element type that StoreRecommendCallback needs for its Gson list parse; a new
 * instance is made for each parse, and only getType is used.
 */
package com.calsafen.app.ui.product;

import com.google.gson.reflect.TypeToken;
import com.calsafen.app.model.ProductDetailStoreRecommendGood;

import java.util.List;

/**
 * A TypeToken subclass keeps the generic type List<ProductDetailStoreRecommendGood> at
 * runtime, so Gson can build typed list elements.
 */
class StoreRecommendListType extends TypeToken<List<ProductDetailStoreRecommendGood>> {
    final StoreRecommendCallback outer;

    public StoreRecommendListType(StoreRecommendCallback outer) {
        super();
        this.outer = outer;
    }
}
