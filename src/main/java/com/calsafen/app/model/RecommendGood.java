/*
 * Bean for a recommended goods entry holding identifiers, display fields, prices, store and a
 * picture config, each with a plain getter and setter and no checks. AddToCartButton holds one of
 * these and passes it to CartUtils.
 */
package com.calsafen.app.model;

import com.google.gson.JsonElement;

/**
 * 推荐商品
 */
public class RecommendGood {
    /**
     * goodsId is a String while storeId is an int, so the two ids are passed and compared as
     * different types.
     */
    private String goodsId;
    private String goodsName;
    private String goodsImage;
    /**
     * Prices and salesCount are boxed, so they are null when not set, and callers must check
     * before unboxing.
     */
    private Double goodsPrice;
    private Double marketPrice;
    private Integer salesCount;
    /**
     * goodsType and storeId are primitive and read as 0 when never set.
     */
    private int goodsType;
    private String defaultProductId;
    private int storeId;
    private String storeName;
    /**
     * Kept as a raw Gson JsonElement, so it may hold an object, an array, a primitive or JSON
     * null, and the reader must inspect it.
     */
    private JsonElement frontConfigPic;

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsImage() {
        return goodsImage;
    }

    public void setGoodsImage(String goodsImage) {
        this.goodsImage = goodsImage;
    }

    public Double getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(Double goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public Double getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(Double marketPrice) {
        this.marketPrice = marketPrice;
    }

    public Integer getSalesCount() {
        return salesCount;
    }

    public void setSalesCount(Integer salesCount) {
        this.salesCount = salesCount;
    }

    public int getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(int goodsType) {
        this.goodsType = goodsType;
    }

    public String getDefaultProductId() {
        return defaultProductId;
    }

    public void setDefaultProductId(String defaultProductId) {
        this.defaultProductId = defaultProductId;
    }

    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public JsonElement getFrontConfigPic() {
        return frontConfigPic;
    }

    public void setFrontConfigPic(JsonElement frontConfigPic) {
        this.frontConfigPic = frontConfigPic;
    }
}
