/*
 * Holds one product entry as a bean bound to JSON through Gson's SerializedName annotation. id and
 * goodsId are kept as a pair by their setters, since setId and setGoodsId each write both, so
 * whichever runs last decides the pair. Gson fills fields by reflection rather than through
 * setters, so JSON giving the two keys different values leaves them different. getName and setName
 * are aliases for the goodsName accessors.
 */
package com.calsafen.app.model;

import com.google.gson.annotations.SerializedName;

public class Product {
    private String defaultProductId;
    /**
     * Names the same key the field already has, so the mapping matches Gson's default and stays
     * fixed if the field is renamed.
     */
    @SerializedName("frontConfigPic")
    private String frontConfigPic;
    private String goodsId;
    private String goodsName;
    private int goodsType;
    private String id;
    private String imageUrl;
    private double marketPrice;
    private double price;
    private int saleNum;
    private String storeId;
    private String storeName;

    public String getDefaultProductId() {
        return defaultProductId;
    }

    public String getFrontConfigPic() {
        return frontConfigPic;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public int getGoodsType() {
        return goodsType;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public double getMarketPrice() {
        return marketPrice;
    }

    /**
     * Reads goodsName, the same value getGoodsName returns.
     */
    public String getName() {
        return goodsName;
    }

    public double getPrice() {
        return price;
    }

    public int getSaleNum() {
        return saleNum;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setDefaultProductId(String defaultProductId) {
        this.defaultProductId = defaultProductId;
    }

    public void setFrontConfigPic(String frontConfigPic) {
        this.frontConfigPic = frontConfigPic;
    }

    /**
     * Writes id as well, so after setGoodsId("7") getId() also returns "7", overwriting any
     * earlier setId value.
     */
    public void setGoodsId(String goodsId) {
        this.id = goodsId;
        this.goodsId = goodsId;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setGoodsType(int goodsType) {
        this.goodsType = goodsType;
    }

    /**
     * Mirrors setGoodsId; setGoodsId("7") followed by setId("9") leaves both fields at "9".
     */
    public void setId(String id) {
        this.id = id;
        this.goodsId = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMarketPrice(double marketPrice) {
        this.marketPrice = marketPrice;
    }

    public void setName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setSaleNum(int saleNum) {
        this.saleNum = saleNum;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }
}
