/*
 * Top-level response for a store's home decoration: the store id and name, plus the data key held
 * as raw text and not parsed here.
 */
package com.calsafen.app.model.decorate;

import com.google.gson.annotations.SerializedName;

public class HomeDecorateResponse {
    /**
     * The Java name can change freely, but the annotation must stay data. Gson expects a JSON
     * string here, and an object or array makes the parse fail.
     */
    @SerializedName("data")
    private String decorateData;
    @SerializedName("storeId")
    private String storeId;
    @SerializedName("storeName")
    private String storeName;

    public String getDecorateData() {
        return decorateData;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setDecorateData(String decorateData) {
        this.decorateData = decorateData;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }
}
