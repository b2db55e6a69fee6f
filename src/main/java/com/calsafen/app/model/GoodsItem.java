/*
 * Holds one product as parsed by Gson, whose keys equal the field names, and smooths over payloads
 * that send the same data under two names. Image, price and market price each have a primary and a
 * backup field, and the combined getters return the primary unless it is null. Setters and the raw
 * getters touch only their own field. What getGoodsPrice returns therefore depends on both
 * goodsPrice and price.
 */
package com.calsafen.app.model;

import com.google.gson.annotations.SerializedName;

public class GoodsItem {
    // 商品ID
    @SerializedName("goodsId")
    private String goodsId;

    // 商品名称
    @SerializedName("goodsName")
    private String goodsName;

    // 商品图片
    @SerializedName("goodsImage")
    private String goodsImage;

    // 商品图片
    @SerializedName("thumbnail")
    private String thumbnail;

    // 商品价格
    @SerializedName("goodsPrice")
    private Double goodsPrice;

    // 商品价格
    @SerializedName("price")
    private Double price;

    // 市场价格
    @SerializedName("marketPrice")
    private Double marketPrice;

    // 市场价格
    @SerializedName("originalPrice")
    private Double originalPrice;

    // 默认规格商品id
    @SerializedName("defaultProductId")
    private String defaultProductId;

    // 所属门店id
    @SerializedName("storeId")
    private String storeId;

    // 所属门店名称
    @SerializedName("storeName")
    private String storeName;

    // 商品已售数量
    @SerializedName("saleNum")
    private Integer saleNum;

    // 商品类型
    @SerializedName("goodsType")
    private Integer goodsType;

    // 前台配置图片
    @SerializedName("frontConfigPic")
    private Object frontConfigPic;

    /**
     * Same rule as getGoodsImage: goodsImage when non-null, else thumbnail, which may itself be
     * null; only null triggers the fallback.
     */
    public String getCoverUrl() {
        return goodsImage != null ? goodsImage : thumbnail;
    }

    public String getDefaultProductId() {return defaultProductId;}

    /**
     * Declared as Object, so Gson fills it with its generic map, list, number or string form,
     * depending on the JSON.
     */
    public Object getFrontConfigPic() {return frontConfigPic;}

    public String getGoodsId() {return goodsId;}

    public String getGoodsImage() {return goodsImage != null ? goodsImage : thumbnail;}

    public String getGoodsName() {return goodsName;}

    /**
     * Example: goodsPrice null and price 9.9 gives 9.9; goodsPrice 8.0 gives 8.0 whatever price
     * holds. When both are null it gives null, so unboxing the result needs a check.
     */
    public Double getGoodsPrice() {return goodsPrice != null ? goodsPrice : price;}

    public Integer getGoodsType() {return goodsType;}

    /**
     * Falls back from marketPrice to originalPrice, while getOriginalPrice still returns the raw
     * field.
     */
    public Double getMarketPrice() {return marketPrice != null ? marketPrice : originalPrice;}

    public Double getOriginalPrice() {return originalPrice;}

    public Double getPrice() {return price;}

    /**
     * Another name for defaultProductId; there is no separate productId field.
     */
    public String getProductId() {return defaultProductId;}

    public Integer getSaleNum() {return saleNum;}

    public String getStoreId() {return storeId;}

    public String getStoreName() {return storeName;}

    public String getThumbnail() {return thumbnail;}

    public void setDefaultProductId(String defaultProductId) {this.defaultProductId = defaultProductId;}

    public void setFrontConfigPic(Object frontConfigPic) {this.frontConfigPic = frontConfigPic;}

    public void setGoodsId(String goodsId) {this.goodsId = goodsId;}

    public void setGoodsImage(String goodsImage) {this.goodsImage = goodsImage;}

    public void setGoodsName(String goodsName) {this.goodsName = goodsName;}

    public void setGoodsPrice(Double goodsPrice) {this.goodsPrice = goodsPrice;}

    public void setGoodsType(Integer goodsType) {this.goodsType = goodsType;}

    public void setMarketPrice(Double marketPrice) {this.marketPrice = marketPrice;}

    public void setOriginalPrice(Double originalPrice) {this.originalPrice = originalPrice;}

    public void setPrice(Double price) {this.price = price;}

    public void setSaleNum(Integer saleNum) {this.saleNum = saleNum;}

    public void setStoreId(String storeId) {this.storeId = storeId;}

    public void setStoreName(String storeName) {this.storeName = storeName;}

    public void setThumbnail(String thumbnail) {this.thumbnail = thumbnail;}
}
